/*
 * One list of title and page pairs feeds both the title row and the pager, so a title's position
 * is also its page's index in the pager. Selecting a child of the row moves the pager to that
 * index. Only the live TV page is listed, so the row and the pager each hold one entry.
 */
package com.solmevik.daqiantvpro.ui.main

import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.nornelix.base.base.BaseActivity
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.databinding.ActivityMainBinding
import com.solmevik.daqiantvpro.ui.livetv.LiveTvFragment
import com.solmevik.daqiantvpro.viewpage_adapter.HomePageAdapter

/** The start screen: a row of page titles over the pager that shows the chosen page. */
class MainActivity : BaseActivity<ActivityMainBinding>() {

    override fun initData() {
        val pages = listOf<Pair<String, Fragment>>(getString(R.string.main_tab_live_tv) to LiveTvFragment())

        binding.hgTitle.adapter = ItemBridgeAdapter(ArrayObjectAdapter(MainTitlePresenter()).apply {
            addAll(0, pages.map { it.first })
        })
        binding.viewPager.adapter = HomePageAdapter(supportFragmentManager, pages.map { it.second })
        binding.hgTitle.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int
            ) {
                // The page switch follows selection rather than a click, so moving the focus along
                // the row changes the page.
                binding.viewPager.currentItem = position
            }
        })
    }
}
