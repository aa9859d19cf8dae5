/*
 * Wraps one episode row view, looking up its title text and its Lottie playing animation once,
 * when the holder is created.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.view.View
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.airbnb.lottie.LottieAnimationView
import com.solmevik.daqiantvpro.R

class DialogVarietyShowPresenterViewHolder(view: View) : Presenter.ViewHolder(view) {

    var titleView = view.findViewById<TextView?>(R.id.tv_variety_show)
    var playingAnimation = view.findViewById<LottieAnimationView?>(R.id.la_playing)

}
