/*
 * Shows search keyword chips in a Leanback row and reports a clicked keyword through the listener
 * set with setSearchKeyPresenterListener. Each click reads the listener field at click time, so it
 * can be set before or after binding. With no listener set, clicks do nothing.
 */
package com.solmevik.daqiantvpro.ui.main.search.vertical

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.HighLightBean

import l9.SearchKeyPresenterListener

/**
 * 搜索关键字
 */
class SearchKeyPresenter :Presenter(){

    private var  listener: SearchKeyPresenterListener?  = null
    private var context: Context? = null

    fun setSearchKeyPresenterListener(searchKeyPresenterListener: SearchKeyPresenterListener) {
        listener = searchKeyPresenterListener
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        var  view = LayoutInflater.from(context).inflate(R.layout.item_search_key,parent,false)
        return SearchKeyViewHolder(view)

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        var holder = viewHolder as SearchKeyViewHolder
        // Made focusable on every bind so the chip can take D-pad focus on a TV.
        viewHolder!!.view.setFocusable(true)
        if (item is HighLightBean) {
            var data: HighLightBean = item as HighLightBean
            holder?.keyView?.setText(data.title?:"")
            // The title, or an empty string when it is null, is stored as a tag under
            // R.id.search_text on the parent layout, so code holding only the view can read it.
            holder?.parentLayout?.setTag(R.id.search_text,data.title?:"")
            viewHolder!!.view.setOnClickListener {
                listener?.let {
                    it.onSearchKeyClick(data.title?:"")
                }
            }


        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }
}
