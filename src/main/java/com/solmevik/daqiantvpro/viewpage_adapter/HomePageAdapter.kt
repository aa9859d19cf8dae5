/*
 * Supplies a view pager with pages taken by position from a given fragment list, resuming only the
 * current fragment unless another behavior is passed.
 */
package com.solmevik.daqiantvpro.viewpage_adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class HomePageAdapter(fragmentManager: FragmentManager, list: List<Fragment>, behavior: Int = FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT):
    SmartFragmentStatePagerAdapter(fragmentManager,behavior) {
    var pageFragments: List<Fragment> = list

    override fun getCount(): Int {
        return pageFragments.size
    }

    override fun getItem(position: Int): Fragment {
        // A position past the end of the list throws, so the count must match the list.
        return pageFragments.get(position)
    }


}
