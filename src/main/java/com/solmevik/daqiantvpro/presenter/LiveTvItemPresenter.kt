/*
 * Binds a Channel into a leanback channel card and forwards the card's events to the
 * ItemActionListener given at construction. The channel id picks one of two inner layouts: the
 * item_all layout or the common layout with cover image and name. memberOnly drives the VIP tag.
 * Click, long-click and focus are wired on root_view, and focus also scales the card through
 * FocusAnimator before the listener is told. Items that are not a Channel leave the view as it
 * was.
 */
package com.solmevik.daqiantvpro.presenter

import util.Logger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.nornelix.base.ext.singleClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.Channel
import helper.FocusAnimator
import imageloader.ImageLoader

/**
 * @Description:live频道展示详情
 */
class LiveTvItemPresenter(var listener:ItemActionListener) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.rlv_live_tv_item1, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // Every lookup goes through ?., so a null holder or a missing id skips that step instead
        // of throwing.
        val view = viewHolder?.view
        val imgIcon = view?.findViewById<ImageView>(R.id.img_icon)
        val imgVipTag = view?.findViewById<ImageView>(R.id.img_vip_tag)
        val tvName = view?.findViewById<TextView>(R.id.tv_name)
        val rootView = view?.findViewById<RelativeLayout>(R.id.root_view)
        val itemAll = view?.findViewById<ConstraintLayout>(R.id.item_all)
        val itemCommon = view?.findViewById<ConstraintLayout>(R.id.item_common)
        when (item) {
            is Channel -> {
                // 1003 is the "all channels" entry
                if (item.id == 1003L) {
                    // INVISIBLE, unlike GONE, keeps the hidden layout in measurement. Each branch
                    // sets both visibilities and the background, so a recycled card never keeps
                    // the previous channel's layout.
                    itemAll?.visibility = View.VISIBLE
                    itemCommon?.visibility = View.INVISIBLE
                    rootView?.setBackgroundResource(R.drawable.selector_focus_live_tv_all_bg)
                } else {
                    itemAll?.visibility = View.INVISIBLE
                    itemCommon?.visibility = View.VISIBLE
                    rootView?.setBackgroundResource(R.drawable.selector_focus_live_tv_bg)
                    imgIcon?.let {
                        ImageLoader.loadImage(
                            it,
                            view!!.context,
                            item.coverImage,
                            R.drawable.ic_channel_bg,
                            128
                        )
                    }
                    tvName?.text = item.name
                }
                // memberOnly is compared with == true, so both null and false hide the tag with
                // GONE.
                imgVipTag?.visibility = if (item.memberOnly == true) View.VISIBLE else View.GONE
                // The handlers are attached again on every bind and capture this item, so a
                // recycled card reports the channel it currently shows.
                rootView?.singleClick {
                    listener.onChannelClick(item)
                }
                rootView?.setOnLongClickListener { view ->
                    Logger.log("onLongClick====item==" + item)
                    listener.onChannelLongClick(item)
                    // Returning true marks the long press as consumed, so Android does not also
                    // perform a click after it.
                    true
                }
                rootView?.setOnFocusChangeListener { v, hasFocus ->
                    Logger.log("LiveTvPresenter====root_view===hasFocus===" + hasFocus)
                    if (hasFocus) {
                        // Gaining focus scales the card by a factor of 1.1, and losing focus
                        // restores it. The listener is notified after the animation call in both
                        // cases.
                        FocusAnimator.scaleUp(v, 1.1f)
                    } else {
                        FocusAnimator.restore(v)
                    }
                    listener.onFocusChanged(hasFocus)
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    /**
     * Implemented by LiveTvPresenter, which adds the category id before passing channel events on.
     */
    interface ItemActionListener {
        fun onChannelLongClick(channel: Channel)
        fun onChannelClick(channel: Channel)
        fun onFocusChanged(isFocused: Boolean)
    }
}
