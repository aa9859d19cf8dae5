package com.solmevik.daqiantvpro.ui.livetv

import android.view.View
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory

/**
 * The live TV page's reactions, one per [index]: 0 the refresh button, 1 new rows, 2 a row changed
 * or removed after an unfollow, 3 signed in, 4 the load state, 5 history/followed rows edited in
 * place, 6 a failed load, 7 signed out.
 */
class LiveTvFragmentActions(private val fragment: LiveTvFragment, private val index: Int) :
    (Any?) -> Unit, View.OnClickListener {

    override fun onClick(v: View) = invoke(v)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        val rows = fragment.rowsAdapter
        when (index) {
            0, 3, 7 -> fragment.activity?.let { fragment.viewModel.loadHome(it) }
            1 -> {
                val hadFocus = fragment.binding.layoutEmpty.root.hasFocus()
                rows?.clear()
                rows?.addAll(0, value as List<LiveTvCategory>)
                fragment.binding.layoutEmpty.root.visibility = View.GONE
                fragment.binding.vgh.visibility = View.VISIBLE
                if (hadFocus) fragment.binding.vgh.requestFocus()
            }
            2 -> {
                val position = value as Int
                if (fragment.viewModel.attentionEmpty) rows?.removeItems(position, 1)
                else rows?.notifyArrayItemRangeChanged(position, 1)
            }
            4 -> if ((value as Map<String, Boolean>)["STATE_REFRESH"] != true) showEmpty()
            5 -> rows?.notifyArrayItemRangeChanged(1, 2)
            6 -> if (value == true) showEmpty()
        }
    }

    private fun showEmpty() {
        fragment.binding.vgh.visibility = View.GONE
        fragment.binding.layoutEmpty.root.visibility = View.VISIBLE
        fragment.binding.layoutEmpty.tvRefresh.requestFocus()
    }
}
