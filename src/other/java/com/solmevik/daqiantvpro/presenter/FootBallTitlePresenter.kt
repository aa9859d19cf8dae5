/*
 * Renders the date header rows of the football schedule. Each item is a String holding epoch
 * milliseconds, which is formatted with the title pattern into the FootballTitleViewHolder's title
 * view.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R
import n9.DateUtils

class FootBallTitlePresenter : Presenter() {
    companion object {
        const val TAG = "FootBallTitlePresenter"
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(
            R.layout.item_football_title,
            parent,
            false
        )
        return FootballTitleViewHolder(root!!)
    }

    /**
     * The cast assumes the holder came from onCreateViewHolder above. A non-String item is
     * ignored, and a String that is not a whole number makes toLong throw NumberFormatException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        (viewHolder as FootballTitleViewHolder).apply {
            if (item is String) {
                viewHolder.titleView?.let { titleView ->
                    val date = DateUtils.formatTime(
                        millis = item.toLong(),
                        pattern = DateUtils.titlePattern()
                    )
                    titleView.text = date
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
