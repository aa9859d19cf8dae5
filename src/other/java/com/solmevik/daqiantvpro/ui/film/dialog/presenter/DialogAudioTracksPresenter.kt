/*
 * Shows TrackBean rows in the audio-track list of a Leanback dialog and reports clicks to an
 * AudioTrackListener. Binding marks selected rows as activated and records them in selectedTrack,
 * which each click passes along with the clicked track.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.TrackBean
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.BasePresenter
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.FilmItemViewState

import i9.AudioTrackListener

class DialogAudioTracksPresenter : BasePresenter() {

    var listener: AudioTrackListener? = null
    /**
     * Last bound bean with isSelected true; an unselected bind never clears it, so of two selected
     * beans the one bound later wins.
     */
    var selectedTrack: TrackBean? = null
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_audio_subtitle_speed,
            parent,
            false)
        return DialogTracksViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val viewHolder = viewHolder as DialogTracksViewHolder
        // Set before the type check, so rows with non-TrackBean items still move focus up to
        // ll_audio_subtitle.
        viewHolder.view.nextFocusUpId = R.id.ll_audio_subtitle
        if (item !is TrackBean) {
            return
        }
        viewHolder.contentText?.text = item.name
        viewHolder.view.setOnClickListener {
            // selectedTrack is read when the click happens, not at bind: after binding selected A
            // and unselected B, clicking B calls onAudioTrackSelected(B, A).
            listener?.onAudioTrackSelected(item, selectedTrack)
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
