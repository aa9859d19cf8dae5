/*
 * Holds the tv_content label of one audio-track row, looked up once in the constructor.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.view.View
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R

class DialogTracksViewHolder(view: View) : Presenter.ViewHolder(view) {
    var contentText: TextView? = view.findViewById(R.id.tv_content)
}
