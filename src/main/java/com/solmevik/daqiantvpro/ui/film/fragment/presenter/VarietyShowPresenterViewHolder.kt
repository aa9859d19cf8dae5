/*
 * Holds a Leanback item view's title text and playing animation, looked up once so a presenter can
 * reuse them when binding.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.view.View
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.airbnb.lottie.LottieAnimationView
import com.solmevik.daqiantvpro.R

class VarietyShowPresenterViewHolder(view: View) : Presenter.ViewHolder(view) {
    /**
     * Nullable because findViewById returns null if the layout lacks this id.
     */
    var title: TextView? = view.findViewById(R.id.tv_variety_show)
    var playingAnimation: LottieAnimationView? = view.findViewById(R.id.la_playing)
}
