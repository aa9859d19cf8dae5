/*
 * Looks up the card's subviews once, when the holder is created, so each bind reuses the
 * references. Any field is null when the inflated layout lacks that id, which is why callers use
 * ?. everywhere.
 */
package com.solmevik.daqiantvpro.ui.main.home.present

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R

class HomPageVerticalViewHolder(view: View) : Presenter.ViewHolder(view) {

    // UI
    var nameView: TextView? = null
    var languageView: TextView? = null
    var filmImage: ImageView? = null
    var premiumVipImage: ImageView? = null
    var premiumFirstLayout: ConstraintLayout? = null
    var timeView: TextView? = null

    init {
        nameView = view.findViewById(R.id.tv_name)
        languageView = view.findViewById(R.id.tv_language)
        filmImage = view.findViewById(R.id.iv_film)
        premiumVipImage = view.findViewById(R.id.imgPremiumVip)
        // Shown and hidden as a whole by the countdown logic, while tv_time carries the tick text.
        premiumFirstLayout = view.findViewById(R.id.ct_premium_first)
        timeView = view.findViewById(R.id.tv_time)
    }

}
