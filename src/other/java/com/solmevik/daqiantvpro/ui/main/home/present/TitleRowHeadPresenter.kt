/*
 * Shows the name of each ListRow's header item in a Leanback row header built from a layout
 * resource. onCreateViewHolder inflates the layout and wraps it in a TitleRowHeadViewHolder.
 * onBindViewHolder then copies the row's header name into that holder's title view. Changes in
 * select level are ignored.
 */
package com.solmevik.daqiantvpro.ui.main.home.present

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.RestrictTo
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter

import com.solmevik.daqiantvpro.R

class TitleRowHeadPresenter @RestrictTo(
    RestrictTo.Scope.LIBRARY_GROUP_PREFIX
) @JvmOverloads constructor(private val layoutResId: Int = R.layout.item_head_title, animateSelect: Boolean = true) :
    RowHeaderPresenter() {
    private var animateSelect: Boolean = true
    private var context: Context? = null

    init {
        this.animateSelect = animateSelect
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        if (context == null) {
            context = parent.context
        }

        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)

        return TitleRowHeadViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        super.onBindViewHolder(viewHolder, item)
        // The item must be a ListRow. Any other item throws ClassCastException before any text is
        // set.
        val headerItem = (item as ListRow).headerItem
        val vh = viewHolder as TitleRowHeadViewHolder
        val titleView = vh.titleView

        if (null != titleView) {
            titleView.text = headerItem.name
        }

    }

    /**
     * Left empty, so the base class's select-level handling is replaced and the header's look does
     * not change as its row is selected.
     */
    override fun onSelectLevelChanged(holder: RowHeaderPresenter.ViewHolder?) {
    }
}
