/*
 * Renders each VIP sale option as a Leanback card. It inflates the item layout into a
 * VipPurchaseItemViewHolder, then fills in the month count, prices and a discount tip from a
 * VipSellInfo, and forwards clicks on the card to the registered listener. Items that are not
 * VipSellInfo are bound with no changes.
 */
package com.solmevik.daqiantvpro.ui.vip

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.nornelix.base.ext.onViewClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.respon.VipSellInfo
import com.solmevik.daqiantvpro.utils.setPriceText
import com.solmevik.daqiantvpro.utils.setSuffixStyle
import e9.UserManager
import t7.UserCache

class VipPurchaseItemPresent: Presenter() {
    private var context: Context? = null
    private var listener: VipPurchaseItemPresentListener? = null
    var selected: Boolean = false

    fun setVipPurchaseItemPresentListener(vipPurchaseItemPresentListener: VipPurchaseItemPresentListener) {
        listener = vipPurchaseItemPresentListener
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        // attachToRoot is false because the Leanback row adds the view to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vip_purchase, parent, false)
        return VipPurchaseItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val vh = viewHolder as VipPurchaseItemViewHolder
        if(item is VipSellInfo){
            // The flags are set again on every bind because holders are recycled. Any other paint
            // flags are replaced, and only anti-aliasing is kept.
            vh.lineMoneyView?.paint?.apply {
                flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
            // Only months == 1 uses the singular string. A null month count takes the plural
            // string and shows "0".
            val stringId = if(item.months == 1) R.string.month1 else R.string.s1_months
            vh.timesView?.text = DqApplication.getAppContext().getString(stringId, (item.months ?: 0).toString())
            // Without limited-sale info, only the list price is shown and the struck price and tip
            // are hidden.
            if (item.vipSellLimitInfoListResp == null) {
                vh.lineMoneyView?.visibility = View.GONE
                vh.activityRuleTipView?.visibility = View.GONE
                vh.priceView?.setPriceText(item.priceTag ?: 0)
            } else {
                vh.lineMoneyView?.visibility = View.VISIBLE
                vh.activityRuleTipView?.visibility = View.VISIBLE
                // With limited-sale info, priceTag becomes the struck-through original price and
                // the limited price becomes the main price.
                vh.lineMoneyView?.setPriceText(item.priceTag ?: 0)
                vh.priceView?.setPriceText(item.vipSellLimitInfoListResp?.price ?: 0)
                // Offers with buyTimes == -1 for users below grade 8; logged-in users get an extra "+ 5%" tag
                if (item.vipSellLimitInfoListResp?.buyTimes == -1 && (UserManager.instance.bookGrade ?: 8) < 8) {
                    // Logged-in users see 95 minus limitRatio plus a separate 5%, e.g. limitRatio
                    // 20 gives "75% + 5%". A null bookGrade counts as 8, so this branch is
                    // skipped.
                    if (isLoggedIn()) {
                        vh.activityRuleTipView?.text =  "${DqApplication.getAppContext().getString(R.string.s_off, (95 - (item.vipSellLimitInfoListResp?.limitRatio ?: 0)).toString() + "% + 5%")}"
                         // Recolours the trailing " 5%" text that the line above appends.
                         vh.activityRuleTipView?.setSuffixStyle(" 5%", ContextCompat.getColor(DqApplication.getAppContext(), R.color.white), ContextCompat.getColor(DqApplication.getAppContext(), R.color.color_feff00))
                    }else{
                        // Guests see 100 minus limitRatio, e.g. 20 gives "80%", after the new-user
                        // label.
                        vh.activityRuleTipView?.text = "${DqApplication.getAppContext().getString(R.string.new_user)} ${DqApplication.getAppContext().getString(R.string.s_off, (100 - (item.vipSellLimitInfoListResp?.limitRatio ?: 0)).toString() + "%")}"
                    }
                } else {
                    // All other offers use the same 100 − limitRatio figure, and only guests get
                    // the new-user prefix.
                    val offDiscount = 100 - (item.vipSellLimitInfoListResp?.limitRatio ?: 0)
                    vh.activityRuleTipView?.text = if (isLoggedIn()) {
                        DqApplication.getAppContext()
                            .getString(R.string.s_off, offDiscount.toString() + "%")
                    } else {
                        "${DqApplication.getAppContext().getString(R.string.new_user)} ${DqApplication.getAppContext().getString(R.string.s_off, offDiscount.toString() + "%")}"

                    }
                }

            }
            // The handler is reset on each bind so that a recycled card reports its current item.
            // The listener is read when the click happens.
            vh.view.onViewClick {
                listener?.onItemClick(item)
            }
        }
    }

    /**
     * A user counts as logged in when the cached user has a non-null token.
     */
    fun isLoggedIn(): Boolean{
        return UserCache.getUser()?.token != null
    }

    /**
     * Nothing is released on unbind.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }
}
