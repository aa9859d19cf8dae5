/*
 * Binds MovieResult.VideoBean rows, labelled by resolutionDescription, into the shared row layout
 * for a resolution picker. Selected beans are shown activated and stored in selectedVideo, which a
 * click passes to ResolutionSelectListener along with the clicked video. A tag image is shown only
 * for videos whose premiumProPermission is true.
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

import i9.ResolutionSelectListener

class DialogResolutionPresenter : BasePresenter() {


    var listener: ResolutionSelectListener? = null
    /**
     * Updated only by binds of selected videos and never reset, so it names the last selected
     * video bound.
     */
    var selectedVideo: MovieResult.VideoBean? = null
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_episode_audio_subtitle_speed,
                parent,
                false)
        return DialogResolutionViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {

        val viewHolder = viewHolder as DialogResolutionViewHolder
        // Set ahead of the type check, so every row bound by this presenter moves focus up to
        // ll_resolution.
        viewHolder.view.nextFocusUpId = R.id.ll_resolution
        if (item !is MovieResult.VideoBean) {
            return
        }

        viewHolder.descriptionText?.text = item.resolutionDescription
        viewHolder.view.setOnClickListener {
            listener?.onResolutionSelected(item, selectedVideo)
        }
        if (item.isSelected == true) {
            selectedVideo = item
            viewHolder.view.isActivated = true
            applyTextTypeface(viewHolder.descriptionText, FilmItemViewState.SELECT)
        } else {
            viewHolder.view.isActivated = false
            applyTextTypeface(viewHolder.descriptionText, FilmItemViewState.NORMAL)
        }

        // A null permission is treated like false; GONE also removes the tag's space from the row.
        viewHolder.vipTag?.visibility = if (item.premiumProPermission == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

}
