/*
 * Keeps the description text and the premium tag image of a resolution row; either is null if the
 * inflated layout lacks that id.
 */
package com.solmevik.daqiantvpro.ui.film.dialog.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R

class DialogResolutionViewHolder(view: View) : Presenter.ViewHolder(view) {
    var descriptionText: TextView? = view.findViewById(R.id.tv_content)
    var vipTag: ImageView? = view.findViewById(R.id.iv_vip_tag)
}
