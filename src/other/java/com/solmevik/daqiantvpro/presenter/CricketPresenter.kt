/*
 * Leanback presenter that inflates a cricket match card and fills it from a CricketHotMatchBean.
 * Binding writes the series name, date, time, team logos and names, then switches between the
 * upcoming and live widgets by stage. Items of any other type leave the card untouched. Taps on
 * the card's root go to the listener given at construction, which receives the bound bean.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.nornelix.base.ext.setOnClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.CricketHotMatchBean
import timeutil.DateUtils
import uiutil.ContextUtils
import uiutil.ImageLoader

class CricketPresenter(var listener: OnItemClickListener) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        // Inflating against the parent with attachToRoot false gives the card the parent's layout
        // params while leaving the attaching to Leanback.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.rlv_select_cricket_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val contentView = viewHolder?.view
        // Views are looked up again on every bind rather than cached in the holder; a missing id
        // yields null, so each later write is null-guarded.
        val root: ConstraintLayout? = contentView?.findViewById(R.id.root)
        val gameName: TextView? = contentView?.findViewById(R.id.tv_game_name)
        val date: TextView? = contentView?.findViewById(R.id.tv_date)
        val time: TextView? = contentView?.findViewById(R.id.tv_time)
        val imgLeft: ImageView? = contentView?.findViewById(R.id.img_left)
        val leftName: TextView? = contentView?.findViewById(R.id.tv_left_name)
        val imgRight: ImageView? = contentView?.findViewById(R.id.img_right)
        val rightName: TextView? = contentView?.findViewById(R.id.tv_right_name)
        val upcoming: TextView? = contentView?.findViewById(R.id.tv_upcoming)
        val imgLive: ImageView? = contentView?.findViewById(R.id.img_live)
        val live: TextView? = contentView?.findViewById(R.id.tv_live)
        if (item is CricketHotMatchBean) {
            gameName?.text = item.seriesName
            // The date shows the today string when the start time falls on the current day, else a
            // formatted date; a null start time blanks both date and time.
            val d = if (item.startTime != null) {
                if(DateUtils.isSameDay(item.startTime, System.currentTimeMillis())){
                    contentView?.context?.getString(R.string.cricket_today).toString()
                } else {
                    DateUtils.formatTime(item.startTime, DateUtils.datePattern())
                }
            } else {
                ""
            }
            val t = if (item.startTime != null) {
                DateUtils.formatTime(item.startTime, DateUtils.timePattern())
            } else {
                ""
            }
            date?.text = d
            time?.text = t
            // Both team logos pass ic_sport_default and the same size argument to ImageLoader; a
            // null home or away team passes a null logo.
            if (imgLeft != null && contentView != null) {
                ImageLoader.loadImage(imgLeft, contentView.context, item.home?.logo, R.drawable.ic_sport_default, 80)
            }
            leftName?.text = item.home?.name
            if (imgRight != null && contentView != null) {
                ImageLoader.loadImage(imgRight, contentView.context, item.away?.logo, R.drawable.ic_sport_default, 80)
            }
            rightName?.text = item.away?.name
            if (imgLive != null && contentView != null) {
                ImageLoader.loadResource(imgLive, contentView.context, R.drawable.live_tv_cricket)
            }
            // Only stages 0 and 1 are handled; any other stage leaves visibility and texts as the
            // recycled card last had them.
            when(item.stage) {
                0 -> {
                    upcoming?.visibility = View.VISIBLE
                    live?.visibility = View.GONE
                    imgLive?.visibility = View.GONE
                    // Stage 0 is upcoming: upcoming text in white, live badge hidden.
                    upcoming?.text = contentView?.context?.getString(R.string.cricket_upcoming)
                    if (upcoming != null && contentView != null) {
                        upcoming.setTextColor(ContextUtils.getColor(contentView.context, R.color.white))
                    }
                }
                1 -> {
                    upcoming?.visibility = View.GONE
                    live?.visibility = View.VISIBLE
                    imgLive?.visibility = View.VISIBLE
                    // A live match whose status trims to stumps, in any letter case, switches back
                    // to the upcoming text and shows the untrimmed status in color_FFE291; for
                    // example " Stumps " matches and is shown with its spaces, while a null status
                    // keeps the live badge.
                    if (item.status?.trim()?.toString().equals("stumps", ignoreCase = true)) {
                        upcoming?.visibility = View.VISIBLE
                        live?.visibility = View.GONE
                        imgLive?.visibility = View.GONE
                        upcoming?.text = item.status
                        if (upcoming != null && contentView != null) {
                            upcoming.setTextColor(ContextUtils.getColor(contentView.context, R.color.color_FFE291))
                        }
                    }
                }
            }
            // Each bind replaces the click handler, so a recycled card reports the bean it
            // currently shows.
            root?.setOnClick {
                listener.onItemClick(item)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

    interface OnItemClickListener {
        fun onItemClick(bean: CricketHotMatchBean)
    }
}
