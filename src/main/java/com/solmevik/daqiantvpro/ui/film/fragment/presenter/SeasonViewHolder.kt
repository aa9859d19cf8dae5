/*
 * Holds the views SeasonPresenter fills for one season tab, looked up once when the holder is
 * made; each is null if the layout lacks that id.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.airbnb.lottie.LottieAnimationView
import com.solmevik.daqiantvpro.R

class SeasonViewHolder(view: View) : Presenter.ViewHolder(view) {
    var rootView: ConstraintLayout? = view.findViewById(R.id.season_root)
    var playingView: LottieAnimationView? = view.findViewById(R.id.la_playing)
    var descriptionView: TextView? = view.findViewById(R.id.tv_season)
}
