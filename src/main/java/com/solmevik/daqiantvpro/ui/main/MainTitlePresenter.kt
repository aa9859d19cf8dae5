/*
 * Turns String items into title rows for a Leanback list. onCreateViewHolder inflates
 * item_main_title and wraps it in MainTitleViewHolder, and onBindViewHolder writes the string into
 * that holder's titleView.
 */
package com.solmevik.daqiantvpro.ui.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R

class MainTitlePresenter : Presenter() {
    companion object {
        const val TAG = "MainTitlePresenter"
    }

    override fun onCreateViewHolder(
        parent: ViewGroup
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_main_title, parent, false)
        return MainTitleViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        item: Any
    ) {
        // Items that are not Strings are skipped, so a reused view keeps the text it showed last.
        if (item is String) {
            (viewHolder as MainTitleViewHolder).titleView?.text = item
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
}
