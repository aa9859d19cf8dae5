/*
 * Caches the title text and the root container of a football date header. Both are found once when
 * the holder is created, and each is null if the layout lacks its id.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R

class FootballTitleViewHolder(view: View) : Presenter.ViewHolder(view) {
    var titleView: TextView? = view.findViewById(R.id.football_item_title)
    var rootView: ConstraintLayout? = view.findViewById(R.id.football_item_root)
}
