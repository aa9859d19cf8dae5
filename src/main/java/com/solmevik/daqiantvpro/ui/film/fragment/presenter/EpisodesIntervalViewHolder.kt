/*
 * Holds an interval row and looks up its tv_season label once at construction, so binding can
 * reuse it without searching again.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.view.View
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R

class EpisodesIntervalViewHolder(view: View) : Presenter.ViewHolder(view) {

    var seasonTitle: TextView? = null

    init {
        this.seasonTitle = view.findViewById(R.id.tv_season)
    }

}
