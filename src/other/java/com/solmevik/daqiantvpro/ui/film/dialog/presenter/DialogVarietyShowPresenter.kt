/*
 * Binds episode items into rows of a variety-show episode list, each showing a title, a selected
 * state and a playing animation. The presenter keeps the selected episode as its own state and
 * updates it while binding. So the selected episode reflects whichever selected item was bound
 * most recently. A click on a row passes the tapped episode and that stored selection to
 * clickListener.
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
import i9.EpisodeClickListener

class DialogVarietyShowPresenter : BasePresenter() {
    var clickListener: EpisodeClickListener? = null
    private var context: Context? = null
    var selectedEpisode: MovieResult.EpisodeBean? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        return DialogVarietyShowPresenterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_film_detail_variety_show, parent, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val dialogVarietyShowPresenterViewHolder = viewHolder as DialogVarietyShowPresenterViewHolder
        item?.let {
            if (it is MovieResult.EpisodeBean) {
                // Pressing up from any row moves focus to the ll_episode view.
                dialogVarietyShowPresenterViewHolder.view.nextFocusUpId = R.id.ll_episode
                dialogVarietyShowPresenterViewHolder.titleView?.text = it.title.toString()
                val presenter = this
                dialogVarietyShowPresenterViewHolder.view.run {
                    setOnClickListener {
                        // selectedEpisode is read when the click happens, not when the row is
                        // bound, so it holds the latest selected item this presenter has bound.
                        presenter.clickListener?.onEpisodeClick(item as MovieResult.EpisodeBean, presenter.selectedEpisode)
                    }
                }
                // isSelected is a nullable Boolean, and null counts as not selected.
                if (it.isSelected == true) {
                    this.selectedEpisode = it
                    // The activated state and the SELECT typeface mark the current episode; the
                    // else branch resets both because rows are recycled.
                    dialogVarietyShowPresenterViewHolder.view.isActivated = true
                    applyTextTypeface(dialogVarietyShowPresenterViewHolder.titleView, FilmItemViewState.SELECT)
                    dialogVarietyShowPresenterViewHolder.playingAnimation?.apply {
                        visibility = View.VISIBLE
                        // The call is posted to the view's queue, so it runs after this bind
                        // returns.
                        post { z() }
                    }
                } else {
                    dialogVarietyShowPresenterViewHolder.view.isActivated = false
                    applyTextTypeface(dialogVarietyShowPresenterViewHolder.titleView, FilmItemViewState.NORMAL)
                    dialogVarietyShowPresenterViewHolder.playingAnimation?.run {
                        visibility = View.INVISIBLE
                    }
                }
            }
        }
    }


    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }


}
