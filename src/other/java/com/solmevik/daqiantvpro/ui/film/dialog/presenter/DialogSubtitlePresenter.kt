/*
 * Binds TrackBean rows for a subtitle picker, reusing the row layout shared with the audio,
 * resolution and speed lists. Selected beans are activated and stored in selectedTrack; clicks
 * report the clicked track and the stored one to SubtitleSelectListener.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.TrackBean
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.BasePresenter
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.FilmItemViewState

import i9.SubtitleSelectListener

class DialogSubtitlePresenter : BasePresenter() {

    var listener: SubtitleSelectListener? = null
    var selectedTrack: TrackBean? = null
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_episode_audio_subtitle_speed,
            parent,
            false
        )
        return DialogSubtitleViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // No nextFocusUpId is set here, unlike the other dialog presenters, so up-focus follows
        // the default focus search.
        val viewHolder = viewHolder as DialogSubtitleViewHolder
        if (item !is TrackBean) {
            return
        }
        viewHolder.contentText?.text = item.name
        viewHolder.view.setOnClickListener {
            // selectedTrack is read at click time, so it reflects the latest selected bind, not
            // the one current when this row was bound.
            listener?.onSubtitleSelected(item, selectedTrack)
        }
        if (item.isSelected) {
            selectedTrack = item
            viewHolder.view.isActivated = true
            applyTextTypeface(viewHolder.contentText, FilmItemViewState.SELECT)
        } else {
            viewHolder.view.isActivated = false
            applyTextTypeface(viewHolder.contentText, FilmItemViewState.NORMAL)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
}
