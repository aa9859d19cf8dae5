/*
 * Holds the tv_content label of one subtitle row; the field is null if the layout lacks that id.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.view.View
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R

class DialogSubtitleViewHolder(view: View) : Presenter.ViewHolder(view) {
    var contentText: TextView? = view.findViewById(R.id.tv_content)
}
