/*
 * Holds the episode number text, the VIP or first-look tag image and the Lottie playing animation
 * of one episode row, looked up once when the holder is built.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.airbnb.lottie.LottieAnimationView
import com.solmevik.daqiantvpro.R

class DialogEpisodesViewHolder(view: View) : Presenter.ViewHolder(view) {
    var episodeText: TextView? = view.findViewById(R.id.tv_episode)
    var vipTag: ImageView? = view.findViewById(R.id.iv_vip_tag)
    var playingAnimation: LottieAnimationView? = view.findViewById(R.id.la_playing)
}
