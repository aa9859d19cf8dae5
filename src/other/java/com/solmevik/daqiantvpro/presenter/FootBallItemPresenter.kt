/*
 * Binds football match schedule cards in a Leanback list. onCreateViewHolder inflates the card,
 * and onBindViewHolder fills it from a ScheduleBean: league name, kickoff date and time, team
 * crests and names, and a layout chosen by match status (upcoming, live or finished). Each bind
 * also sends an analytics event for the match. It then sets a click handler on the card root that
 * passes the bean to the ItemClickListener given to the constructor. Items of any other type leave
 * the card's contents untouched, and the views are looked up again on every bind.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.nornelix.base.ext.onViewClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.ScheduleBean
import n9.DateUtils
import x7.ContextUtils
import x7.ImageLoader
import y8.AnalyticsReporter

/**
 * The listener is held for the presenter's lifetime and is shared by every card it binds.
 */
class FootBallItemPresenter(var listener: ItemClickListener) :
    Presenter() {
    companion object {
        const val TAG = "MainTitlePresenter"
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_football_item, parent, false)
    )

    /**
     * Every view is found with safe calls, so a layout that lacks one of these ids skips that
     * field instead of failing.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val root = viewHolder.view?.findViewById<ConstraintLayout>(R.id.root)
        val tvGameName = viewHolder.view?.findViewById<TextView>(R.id.tv_game_name)
        val tvDate = viewHolder.view?.findViewById<TextView>(R.id.tv_date)
        val tvTime = viewHolder.view?.findViewById<TextView>(R.id.tv_time)
        val imgLeft = viewHolder.view?.findViewById<ImageView>(R.id.img_left)
        val tvLeftName = viewHolder.view?.findViewById<TextView>(R.id.tv_left_name)
        val imgRight = viewHolder.view?.findViewById<ImageView>(R.id.img_right)
        val tvRightName = viewHolder.view?.findViewById<TextView>(R.id.tv_right_name)
        val tvUpcoming = viewHolder.view?.findViewById<TextView>(R.id.tv_upcoming)
        val imgLive = viewHolder.view?.findViewById<ImageView>(R.id.img_live)
        val tvLive = viewHolder.view?.findViewById<TextView>(R.id.tv_live)
        val tvVs = viewHolder.view?.findViewById<TextView>(R.id.tv_vs)
        val ctSoccer = viewHolder.view?.findViewById<LinearLayout>(R.id.ct_soccer)
        val tvLeftSoccer = viewHolder.view?.findViewById<TextView>(R.id.tv_left_soccer)
        val tvRightSoccer = viewHolder.view?.findViewById<TextView>(R.id.tv_right_soccer)
        val tvFinish = viewHolder.view?.findViewById<TextView>(R.id.tv_finish)
        if (item is ScheduleBean) {
            tvGameName?.let { view ->
                view.text = item.leagueInfo?.name
            }
            // startTime is a millisecond timestamp. A match on the current day shows the localized
            // today label instead of a formatted date, while its time still goes through
            // timePattern. A null startTime leaves both date and time blank.
            val date =
                if (item.startTime != null) {
                    if (DateUtils.isToday(item.startTime!!, System.currentTimeMillis())) {
                        viewHolder.view?.context?.getString(R.string.cricket_today)
                    } else {
                        DateUtils.formatTime(item.startTime!!, DateUtils.datePattern())
                    }
                } else {
                    ""
                }
            val time = if (item.startTime != null) {
                DateUtils.formatTime(item.startTime!!, DateUtils.timePattern())
            } else {
                ""
            }
            // date is nullable because getString is reached through safe calls on the context, so
            // toString turns it into the String the view needs.
            tvDate?.text = date.toString()
            tvTime?.text = time
            // Both crests pass the team image URL, which is null when the team or its image is
            // absent, to ImageLoader together with the default sport drawable.
            imgLeft?.run {
                ImageLoader.loadImage(
                    imgLeft,
                    viewHolder.view.context,
                    item.homeTeam?.img,
                    R.drawable.ic_sport_default,
                    80
                )
            }
            tvLeftName?.text = item.homeTeam?.name
            imgRight?.run {
                ImageLoader.loadImage(
                    imgRight,
                    viewHolder.view.context,
                    item.awayTeam?.img,
                    R.drawable.ic_sport_default,
                    80
                )
            }
            tvRightName?.text = item.awayTeam?.name
            // The live icon is loaded on every bind whatever the status; only the status branches
            // below decide whether it is visible.
            imgLive?.run {
                ImageLoader.loadDrawable(imgLive, viewHolder.view.context, R.drawable.live_tv_cricket)
            }
            // 0: upcoming, 1: live, 2: finished
            when (item.status) {
                // Upcoming: only the upcoming label, shown in white, and the vs marker are
                // visible; the score row and finished label are hidden.
                0 -> {
                    tvUpcoming?.visibility = View.VISIBLE
                    tvLive?.visibility = View.GONE
                    imgLive?.visibility = View.GONE
                    tvUpcoming?.run {
                        setTextColor(ContextUtils.getColor(viewHolder.view.context, R.color.white))
                    }
                    tvVs?.visibility = View.VISIBLE
                    ctSoccer?.visibility = View.GONE
                    tvFinish?.visibility = View.GONE
                }

                // Live: the live text, the icon and the score row are visible. A missing score
                // shows as 0, so a match with no scores yet reads 0 and 0.
                1 -> {
                    tvUpcoming?.visibility = View.GONE
                    tvLive?.visibility = View.VISIBLE
                    imgLive?.visibility = View.VISIBLE
                    tvVs?.visibility = View.GONE
                    ctSoccer?.visibility = View.VISIBLE
                    tvFinish?.visibility = View.GONE
                    tvLeftSoccer?.text = item.homeScore ?: "0"
                    tvRightSoccer?.text = item.awayScore ?: "0"
                }

                // Finished: the same score row as live, with the finished label replacing the live
                // indicators.
                2 -> {
                    tvUpcoming?.visibility = View.GONE
                    tvLive?.visibility = View.GONE
                    imgLive?.visibility = View.GONE
                    tvVs?.visibility = View.GONE
                    ctSoccer?.visibility = View.VISIBLE
                    tvFinish?.visibility = View.VISIBLE
                    tvLeftSoccer?.text = item.homeScore ?: "0"
                    tvRightSoccer?.text = item.awayScore ?: "0"
                }
            }

            // This runs on every bind rather than once per match, so each rebinding of the same
            // match reports again.
            AnalyticsReporter.reportEvent(
                reportName = 4,
                matchId = item.matchId
            )

            // The handler captures the item from this bind and hands it to the listener passed to
            // the constructor.
            root?.onViewClick {
                listener.onItemClick(item)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}

    /**
     * Callback that receives the ScheduleBean of the card the user clicked.
     */
    interface ItemClickListener {
        fun onItemClick(bean: ScheduleBean)
    }
}
