/*
 * Caches the views of a parental-control rating card when the holder is created and chooses the
 * card background from its focus and lock state. The properties are declared non-null, so a layout
 * missing any of these ids fails when the holder is constructed.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R

class ParentalControlViewHolder(view: View) : Presenter.ViewHolder(view) {

    val rootLayout: ConstraintLayout = view.findViewById(R.id.root)
    val levelIcon: ImageView = view.findViewById(R.id.iv_level)
    val lockIcon: ImageView = view.findViewById(R.id.iv_lock)
    val titleView: TextView = view.findViewById(R.id.tv_title)
    val contentView: TextView = view.findViewById(R.id.tv_content)

    /**
     * 更新背景
     */
    fun updateBackground(isUnlock: Boolean, hasFocus: Boolean) {
        // Focus takes priority over lock state. For example, a focused locked card gets the
        // focused shape, and the lock shape shows only when the card is unfocused.
        when {
            hasFocus -> rootLayout.setBackgroundResource(R.drawable.shape_parental_card_focused)
            isUnlock -> rootLayout.setBackgroundResource(R.drawable.shape_parental_card_unlock)
            else -> rootLayout.setBackgroundResource(R.drawable.shape_parental_card_lock)
        }
    }
}
