/*
 * Holds the tv_content label of one speed row, found once when the holder is created.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.view.View
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R

class DialogSpeedViewHolder(view: View) : Presenter.ViewHolder(view) {
    var contentText: TextView? = view.findViewById(R.id.tv_content)
}
