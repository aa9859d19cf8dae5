/*
 * Renders one channel row of the right-hand list: its name, cover image, favourite mark,
 * member-only tag and a playing animation. selectedId decides which row is shown as the current
 * one. This class only reads that value, so the owner must assign it and rebind rows for the mark
 * to move. Taps and long presses are passed unchanged to ChannelListener.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.airbnb.lottie.LottieAnimationView
import util.Logger
import com.nornelix.base.ext.singleClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.LiveTvChannelSearch
import imageloader.loadImage

class SelectTvChannelRightPresenter(var listener: ChannelListener) : Presenter() {


    var selectedId: Long? = null            //上次点击的频道id

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        return Presenter.ViewHolder(
            LayoutInflater.from(
                parent?.context
            ).inflate(R.layout.rlv_select_channel_right_item, null)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val view: View? = viewHolder?.view
        val tvName = view?.findViewById<TextView>(R.id.tv_name)
        val imgIcon = view?.findViewById<ImageView>(R.id.img_icon)
        val imgFavorites = view?.findViewById<ImageView>(R.id.img_favorites)
        val imgVipTag = view?.findViewById<ImageView>(R.id.img_vip_tag)
        val root = view?.findViewById<ConstraintLayout>(R.id.root_right)
        val laPlaying = view?.findViewById<LottieAnimationView>(R.id.la_playing)
        if (item is LiveTvChannelSearch) {
            tvName?.text = item.name
            imgIcon?.let {
                // view is non-null here because imgIcon was found through it.
                it.loadImage(
                    view!!.context,
                    item.coverImage, R.drawable.ic_channel_bg, 60
                )
            }
            Logger.log("SelectTvChannelLeftPresenter  right  "+item.name+"  attentionState==="+item.attentionState)
            // The name, the root and the animation all follow the same id comparison. For example,
            // selectedId 12 marks the row with id 12 and shows its animation, while row 13 stays
            // plain. A null selectedId matches no row whose id is non-null.
            tvName?.isActivated=selectedId==item.id
            root?.isActivated=selectedId==item.id
             // INVISIBLE rather than GONE keeps the animation's space reserved in unmarked rows.
             if (selectedId==item.id) laPlaying?.apply { visibility=View.VISIBLE } else laPlaying?.apply { visibility=View.INVISIBLE }
            // The favourite icon's activated state mirrors attentionState on every bind, so a
            // reused row takes the new item's value.
            imgFavorites?.isActivated = item.attentionState

            // A null memberOnly counts as false, so the tag is hidden and its space is removed.
            imgVipTag?.visibility =if(item.memberOnly==true) View.VISIBLE else View.GONE

            root?.singleClick {

                Logger.log("SelectTvChannelRightPresenter click right")
                listener.onChannelClick(item)
            }

            root?.setOnLongClickListener {

                Logger.log("SelectTvChannelRightPresenter long click right")
                listener.onChannelLongClick(item)
                // Returning true consumes the long press, so the same press does not also trigger
                // the tap handler.
                true
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    interface ChannelListener {
        fun onChannelClick(channel: LiveTvChannelSearch)        //点击频道
        fun onChannelLongClick(channel: LiveTvChannelSearch)    //长按频道
    }

}
