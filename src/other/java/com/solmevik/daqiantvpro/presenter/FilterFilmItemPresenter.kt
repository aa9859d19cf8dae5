/*
 * Fills one film card in the filter results with title, cover, labels, a member badge and, for
 * standard-member films still inside their time window, a live countdown. Which labels appear
 * depends on whether the current task is the launcher: if so, the resolution and audio labels from
 * BaseFilmBean show; otherwise a language tag shows. VipFilmHelper drives the countdown and calls
 * back into a CountdownListener that holds this card's time view and premium container. Clicks go
 * to the OnFilmClickListener registered through setOnItemClickListener.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter

import com.nornelix.base.ext.singleClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.respon.BaseFilmBean
import com.solmevik.daqiantvpro.bean.respon.SearchConditionFilm
import com.solmevik.daqiantvpro.member.VipFilmHelper
import com.solmevik.daqiantvpro.ui.filter.FilterActivity
import com.solmevik.daqiantvpro.widgets.DINMittelschriftStdTextView

import user.CountdownCallback
import user.UserManager

import checker.ActivityVisibilityChecker

import imageloader.loadImage
import imageloader.loadResource

/**
 * 筛选影片Presenter, 用于展示筛选结果中的影片数据
 * 1.加载[SearchConditionFilm]数据, 并展示影片内容
 */
class FilterFilmItemPresenter : Presenter() {
    private var listener: OnFilmClickListener? = null
    /**
     * Looked up by film id, so a callback stored for that film is reused instead of a new one
     * being made on each bind.
     */
    private var countdownCallbacks = ArrayMap<Long, CountdownCallback>()

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.rlv_filter_film_item, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val card = viewHolder?.view
        val imgFilm = card?.findViewById<ImageView>(R.id.iv_film)
        val tvSelect = card?.findViewById<DINMittelschriftStdTextView>(R.id.tv_language)
        val textHD = card?.findViewById<DINMittelschriftStdTextView>(R.id.tvHd)
        val textDub = card?.findViewById<DINMittelschriftStdTextView>(R.id.tvDub)
        val tvName = card?.findViewById<TextView>(R.id.tv_name)

        val imgVip = card?.findViewById<ImageView>(R.id.imgPremiumVip)
        val ctLow = card?.findViewById<ConstraintLayout>(R.id.ct_premium_first)
        val tvTime = card?.findViewById<TextView>(R.id.tv_time)

        if (item is SearchConditionFilm) {
            tvName?.text = item.title
            imgFilm?.let {
                it.context?.let { context ->
                    it.loadImage(context, item.coverVerticalImage.orEmpty(), width = 220)
                }
            }
            // The cast requires the item to also be a BaseFilmBean, or it throws
            // ClassCastException. Each label is set visible or hidden in both of its cases, so a
            // recycled card does not keep the previous film's label.
            if (ActivityVisibilityChecker.isCurrentTaskLauncher(DqApplication.getInstance())) {
                val newFilm = item as BaseFilmBean
                if (!newFilm.resolutionLabel.isNullOrEmpty()) {
                    textHD?.visibility = View.VISIBLE
                    textHD?.text = newFilm.resolutionLabel
                } else {
                    textHD?.visibility = View.GONE
                }
                if (!newFilm.audioLabel.isNullOrEmpty()) {
                    textDub?.visibility = View.VISIBLE
                    textDub?.text = newFilm.audioLabel
                } else {
                    textDub?.visibility = View.GONE
                }
            } else {
                val languages = item.languages
                if (!languages.isNullOrEmpty()) {
                    tvSelect?.visibility = View.VISIBLE
                    // Several languages collapse into one generic tip string and exactly one shows
                    // that language. With none, the view is INVISIBLE, so its space is kept.
                    if (languages.size > 1) {
                        tvSelect?.text = tvSelect?.context?.getString(R.string.flim_languags_tip)
                    } else {
                        tvSelect?.text = languages[0]
                    }

                } else {
                    tvSelect?.visibility = View.INVISIBLE
                }
            }

            val context = imgFilm?.context
            // Level 1 loads the VIP icon but keeps it hidden, level 2 shows the premium icon, and
            // any other level hides it. The wool-user check below then makes the premium icon
            // visible whatever the level.
            when (item.memberLevel) {
                1 -> {
                    context?.run {
                        imgVip?.loadResource(context, R.drawable.ic_user_name_vip)
                        imgVip?.visibility = View.INVISIBLE
                    }

                }

                2 -> {
                    context?.run {
                        imgVip?.loadResource(context, R.drawable.ic_user_name_premium_vip)
                        imgVip?.visibility = View.VISIBLE
                    }
                }

                else -> {
                    imgVip?.visibility = View.INVISIBLE
                }
            }
            if (item.isFilmWoolUser()) {
                context?.run {
                    imgVip?.loadResource(context, R.drawable.ic_user_name_premium_vip)
                    imgVip?.visibility = View.VISIBLE
                }
            }
            // The countdown shows only for level 1 films that have a standardExpireTime and a
            // remaining time, measured against serverTime, above zero. Otherwise the container is
            // hidden, so a recycled card drops it.
            if (item.memberLevel == 1 && item.standardExpireTime != null &&
                VipFilmHelper.getInstance().getRemainingTime(item.standardExpireTime!!, item.serverTime).run {
                    if (this > 0) true else false
                }) {
                val id = item.id
                if (id != null) {
                    ctLow?.visibility = View.VISIBLE
                    var countdownCallback = item.id?.let { countdownCallbacks[it] }
                    if (countdownCallback == null) {
                        countdownCallback = CountdownListener(id, tvTime, ctLow)
                    }
                    // The running countdown uses currentStandardExpireTime, not
                    // standardExpireTime. currentStandardExpireTime, currentCountdownHour and
                    // serverTime must be non-null here, or the !! calls throw.
                    VipFilmHelper.getInstance().startCountdown(id, null, countdownCallback, VipFilmHelper.getInstance().getRemainingTime(item.currentStandardExpireTime!!, item.serverTime)
                            , FilterActivity::class.java.simpleName, item.currentStandardExpireTime!!, item.currentCountdownHour!!, item.serverTime!!, item.isNewPHone())
                }

            } else {
                ctLow?.visibility = View.GONE
            }
            // Set again on every bind, so the click reports the film currently bound to this card.
            card?.singleClick {
                listener?.onFilmClick(item)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

    fun setOnItemClickListener(listener: OnFilmClickListener) {
        this.listener = listener
    }

    interface OnFilmClickListener {
        fun onFilmClick(item: SearchConditionFilm)
    }

    class CountdownListener(
        private val id: Long,
        private val timeView: TextView?,
        private val premiumView: ConstraintLayout?
    ) :
        CountdownCallback {
        override fun onTimeTick(millis: Long, timeConversion: String, filmId: Long, extra: Long?) {
            // Ticks for another film id are ignored, so a callback only updates the card of its
            // own film.
            if (id != filmId) {
                return
            }
            // A logged-out user sees no time text, while the premium container stays as it is
            // until onFinish.
            if (!UserManager.getInstance().isLogin()) {
                timeView?.visibility = View.GONE
            } else {
                timeView?.text = timeConversion
                timeView?.visibility = View.VISIBLE
            }
        }

        /**
         * When the countdown ends, the whole premium container is hidden, not just the time text.
         */
        override fun onFinish() {
            premiumView?.visibility = View.GONE
        }
    }
}
