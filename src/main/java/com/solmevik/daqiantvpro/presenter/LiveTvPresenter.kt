/*
 * Binds a LiveTvCategory as one row: a header whose icon depends on the category id, plus a nested
 * HorizontalGridView of its channels. Each channel is drawn by a fresh LiveTvItemPresenter.
 * Channel click and long-click events are re-raised to CategoryChannelListener with the category
 * id added, and channel focus toggles the tip text for one category. A null or empty channel list
 * hides the grid and shows tv_forbidden_view instead. The listener must be set before events
 * arrive; events with no listener are dropped.
 */
package com.solmevik.daqiantvpro.presenter

import util.DimenUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.Channel
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory
import imageloader.ImageLoader

class LiveTvPresenter : Presenter() {
    /**
     * Nullable, and every use goes through ?., so clicks that arrive before a listener is set are
     * ignored.
     */
    var listener: CategoryChannelListener? = null

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.rlv_live_tv_item, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val view = viewHolder?.view
        val imgTitle = view?.findViewById<ImageView>(R.id.img_title)
        val tvTitle = view?.findViewById<TextView>(R.id.tv_title)
        val tvTip = view?.findViewById<TextView>(R.id.tv_tip)
        val hgv = view?.findViewById<HorizontalGridView>(R.id.hgv)
        val tvForbiddenView = view?.findViewById<TextView>(R.id.tv_forbidden_view)
        when (item) {
            is LiveTvCategory -> {
                // 1002 favourites, 1001 history, 1003 hot
                when (item.id) {
                    // Each of the three known ids shows imgTitle with its own fixed drawable.
                    // Every branch hides tvTip, so a recycled row starts without the tip.
                    1002L -> {
                        imgTitle?.visibility = View.VISIBLE
                        imgTitle?.let {
                            ImageLoader.loadDrawable(
                                it,
                                view!!.context,
                                R.drawable.ic_tv_favourite
                            )
                        }
                        tvTip?.visibility = View.GONE
                        tvTitle?.text = item.name
                    }

                    1001L -> {
                        imgTitle?.visibility = View.VISIBLE
                        imgTitle?.let {
                            ImageLoader.loadDrawable(
                                it,
                                view!!.context,
                                R.drawable.ic_tv_history
                            )
                        }
                        tvTip?.visibility = View.GONE
                        tvTitle?.text = item.name
                    }

                    1003L -> {
                        imgTitle?.visibility = View.VISIBLE
                        imgTitle?.let {
                            ImageLoader.loadDrawable(
                                it,
                                view!!.context,
                                R.drawable.ic_tv_hot
                            )
                        }
                        tvTip?.visibility = View.GONE
                        tvTitle?.text = item.name
                    }

                    else -> {
                        // Any other id hides the header icon entirely and shows only the name.
                        imgTitle?.visibility = View.GONE
                        tvTip?.visibility = View.GONE
                        tvTitle?.text = item.name
                    }
                }
                // A new item presenter is built on every bind. Its callbacks capture this category
                // and this row's tvTip, so channel events are tagged with the category currently
                // bound.
                val itemPresenter = LiveTvItemPresenter(object :
                    LiveTvItemPresenter.ItemActionListener {
                    override fun onChannelLongClick(channel: Channel) {
                        // The argument order differs between the two callbacks: long-click passes
                        // (categoryId, channel), while click passes (channel, categoryId).
                        listener?.onChannelLongClick(item.id, channel)
                    }

                    override fun onChannelClick(channel: Channel) {
                        listener?.onChannelClick(channel, item.id)
                    }

                    override fun onFocusChanged(isFocused: Boolean) {
                        // The tip appears only in the 1002 row, and only while one of its channel
                        // cards has focus. Any other row keeps it hidden on every focus change.
                        if (1002L == item.id) {
                            if (isFocused) {
                                tvTip?.visibility = View.VISIBLE
                            } else {
                                tvTip?.visibility = View.GONE
                            }
                        } else {
                            tvTip?.visibility = View.GONE
                        }
                    }
                });
                // isNullOrEmpty treats a null list the same as an empty one.
                if (item.channels.isNullOrEmpty()) {
                    // INVISIBLE keeps the grid's space, so an empty row keeps its height while the
                    // message is shown.
                    hgv?.visibility = View.INVISIBLE
                    tvForbiddenView?.visibility = View.VISIBLE
                } else {
                    hgv?.visibility = View.VISIBLE
                    tvForbiddenView?.visibility = View.GONE
                    // A new adapter pair replaces the grid's previous one on each bind.
                    // ItemBridgeAdapter feeds ArrayObjectAdapter items through itemPresenter into
                    // the grid.
                    val arrayObjectAdapter = ArrayObjectAdapter(itemPresenter)
                    hgv?.adapter = ItemBridgeAdapter(arrayObjectAdapter)
                    // The 31dp spacing is converted to pixels through DimenUtils for the current
                    // display.
                    hgv?.setItemSpacing(DimenUtils.dpToPx(view!!.context, 31f))
                    // Because the adapter was just created and is empty, inserting at index 0
                    // places the channels in their list order.
                    arrayObjectAdapter.addAll(0, item.channels)
                }
            }
        }
    }

    /**
     * This has the same effect as assigning the listener property, and it replaces any earlier
     * listener.
     */
    fun setOnItemClickListener(listener: CategoryChannelListener) {
        this.listener = listener
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    /**
     * Callbacks for a channel event together with the id of the category row it came from.
     */
    interface CategoryChannelListener {
        fun onChannelLongClick(categoryId: Long?, channel: Channel)
        fun onChannelClick(channel: Channel, categoryId: Long?)
    }
}
