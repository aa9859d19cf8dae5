/*
 * Keeps a by-position map of the fragments a state-saving pager currently holds, so callers can
 * reach live pages. instantiateItem adds each fragment the superclass returns, and destroyItem
 * removes it before the superclass tears it down.
 */
package com.solmevik.daqiantvpro.viewpage_adapter

import util.Logger
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class SmartFragmentStatePagerAdapter(fragmentManager: FragmentManager, behavior: Int? = FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT):
    FragmentStatePagerAdapter(fragmentManager,behavior!!) {
    // 按位置缓存已创建的fragment
    val fragments = SparseArray<Fragment>()
    /**
     * Null when that position was never instantiated or has since been destroyed.
     */
    fun getFragment(position:Int): Fragment? {
        return fragments.get(position);
    }
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            fragments.remove(position)
            Logger.log(TAG, "destroyItem: " + fragments.size())
            super.destroyItem(container, position, `object`)
    }
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment: Fragment =  super.instantiateItem(container, position) as Fragment
        // Stores whatever the superclass returned, existing or newly created, overwriting any
        // entry at that position.
        fragments.put(position, fragment)
        Logger.log(TAG, "instantiateItem: " + fragments.size())
        return fragment
    }
    companion object {
        const val TAG = "SmartFragmentStatePager"
    }
}
