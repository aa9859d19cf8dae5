/*
 * Binds MovieResult.EpisodeBean rows, showing the episode number, for an episode picker in a
 * Leanback dialog. A bind sets the number text, the activated state, the text style, the playing
 * animation for the selected episode and a tag image for VIP or first-look episodes. Clicks go to
 * EpisodeSelectListener with the clicked episode and the last selected one recorded during
 * binding.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.BasePresenter
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.FilmItemViewState

import i9.EpisodeSelectListener

class DialogEpisodesPresenter : BasePresenter() {

    var listener: EpisodeSelectListener? = null
    var selectedEpisode: MovieResult.EpisodeBean? = null
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_film_detail_episode, parent, false)
        return DialogEpisodesViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val viewHolder = viewHolder as DialogEpisodesViewHolder

        if (item !is MovieResult.EpisodeBean) {
            return
        }
        // Set only after the type check, so rows with non-episode items get no focus-up target
        // from here.
        viewHolder.view.nextFocusUpId = R.id.ll_episode
        viewHolder.episodeText?.text = item.number.toString()
        viewHolder.view.setOnClickListener {
            listener?.onEpisodeSelected(item, selectedEpisode)
        }
        if (item.isSelected == true) {
            selectedEpisode = item
            viewHolder.view.isActivated = true
            applyTextTypeface(viewHolder.episodeText, FilmItemViewState.SELECT)
            viewHolder.playingAnimation?.visibility = View.VISIBLE
            // post queues the call on the view's message queue, so playAnimation runs after this
            // bind returns rather than inside it.
            viewHolder.playingAnimation?.post { playAnimation(viewHolder) }
        } else {
            viewHolder.view.isActivated = false
            applyTextTypeface(viewHolder.episodeText, FilmItemViewState.NORMAL)
            viewHolder.playingAnimation?.visibility = View.INVISIBLE
        }

        when {
            // VIP is tested first, so an episode with both isVip and isFirstLook true shows only
            // the VIP image; null flags count as false, and GONE drops the tag's space.
            item.isVip == true -> {
                viewHolder.vipTag?.visibility = View.VISIBLE
                viewHolder.vipTag?.setBackgroundResource(R.drawable.ic_user_name_premium_vip)
            }
            item.isFirstLook == true -> {
                viewHolder.vipTag?.visibility = View.VISIBLE
                viewHolder.vipTag?.setBackgroundResource(R.drawable.ic_premium_first_tag)
            }
            else -> {
                viewHolder.vipTag?.visibility = View.GONE
            }
        }

    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    private fun playAnimation(viewHolder: DialogEpisodesViewHolder) {
        viewHolder.playingAnimation?.z()
    }
}
