/*
 * Holds the four text views of one VIP purchase card. They are looked up once when the holder is
 * built, so each bind reuses them, and any of them is null if the layout lacks that id.
 */
package com.solmevik.daqiantvpro.ui.vip

import android.view.View
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R

class VipPurchaseItemViewHolder(view: View) : Presenter.ViewHolder(view) {
    var timesView:TextView? = null
    var lineMoneyView:TextView? = null
    var priceView:TextView? = null
    var activityRuleTipView:TextView? = null
    init {
        timesView = view.findViewById(R.id.times)
        lineMoneyView = view.findViewById(R.id.line_money)
        priceView = view.findViewById(R.id.price)
        activityRuleTipView = view.findViewById(R.id.activity_rule_tip)
    }
}
