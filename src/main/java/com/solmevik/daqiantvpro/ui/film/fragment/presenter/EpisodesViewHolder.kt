/*
 * Caches the episode cell's number text, its Lottie "playing" animation and its tag image, looked
 * up once in init. Each field is nullable, so EpisodesPresenter reaches them through safe calls.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.airbnb.lottie.LottieAnimationView
import com.solmevik.daqiantvpro.R

class EpisodesViewHolder(view: View) : Presenter.ViewHolder(view) {

    var titleText: TextView? = null

    var playingAnimation: LottieAnimationView? = null

    var vipTag: ImageView? = null

    init {
        this.titleText = view.findViewById(R.id.tv_episode)
        this.playingAnimation = view.findViewById(R.id.la_playing)
        this.vipTag = view.findViewById(R.id.iv_vip_tag)
    }

}
