/*
 * Binds SpeedBean rows, labelled by their text, into the shared row layout for a playback-speed
 * picker. Binding records the selected bean in selectedSpeed and marks its row activated; a click
 * sends the clicked speed and the recorded one to SpeedSelectListener.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.SpeedBean
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.BasePresenter
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.FilmItemViewState

import i9.SpeedSelectListener

class DialogSpeedPresenter : BasePresenter() {


    var listener: SpeedSelectListener? = null
    var selectedSpeed: SpeedBean? = null
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_audio_subtitle_speed,
            parent,
            false)
        return DialogSpeedViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // The cast assumes the holder was built by this presenter's onCreateViewHolder.
        val viewHolder = viewHolder as DialogSpeedViewHolder

        viewHolder.view.nextFocusUpId = R.id.ll_playback_speed
        if (item !is SpeedBean) {
            return
        }

        viewHolder.contentText?.text = item.text
        viewHolder.view.setOnClickListener {
            listener?.onSpeedSelected(item, selectedSpeed)
        }
        // Both branches set activation and typeface because a recycled holder still carries the
        // previous item's state; a null isSelected counts as unselected.
        if (item.isSelected == true) {
            selectedSpeed = item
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
