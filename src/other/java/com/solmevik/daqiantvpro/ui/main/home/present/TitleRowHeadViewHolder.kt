/*
 * Holds a row header's title TextView, found once by the row_header_name id. It stays null if the
 * layout lacks that view.
 */
package com.solmevik.daqiantvpro.ui.main.home.present

import android.view.View
import android.widget.TextView

import androidx.leanback.widget.RowHeaderPresenter

import com.solmevik.daqiantvpro.R

class TitleRowHeadViewHolder(view: View) : RowHeaderPresenter.ViewHolder(view) {

    var titleView: TextView? = null

    init {
        titleView = view.findViewById(R.id.row_header_name)
    }

}
