/*
 * Holds the title TextView, found once in the inflated row, or null if the layout lacks
 * tv_main_title.
 */
package com.solmevik.daqiantvpro.ui.main

import android.view.View
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R

class MainTitleViewHolder(view: View) : Presenter.ViewHolder(view){
    var titleView: TextView? = view.findViewById(R.id.tv_main_title)
}
