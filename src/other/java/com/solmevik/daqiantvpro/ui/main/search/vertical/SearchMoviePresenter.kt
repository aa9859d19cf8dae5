/*
 * Renders search-result film cards from SearchKeyWord items. Each bind resets labels, then sets
 * the parental-blur overlay, quality or language tags, member badge, member countdown and cover,
 * and wires the click. Whether the cover is blurred (User.isCoverImageBlur on the item's rating)
 * gates the tags, badge, countdown, cover and click, so blurred cards show a blurred cover and
 * only toast on click. The countdown is run by VipFilmHelper, which calls back into a
 * CountdownCallback built in the bind. The private helpers choose standard or new-member expiry
 * and hour values through isNewUserActive.
 */
package com.solmevik.daqiantvpro.ui.main.search.vertical

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter

import com.nornelix.base.bean.SearchKeyWord
import com.nornelix.base.bean.User
import com.nornelix.base.ext.singleClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.member.VipFilmHelper
import com.solmevik.daqiantvpro.ui.film.FilmDetailActivity
import com.solmevik.daqiantvpro.ui.main.search.SearchActivity
import com.solmevik.daqiantvpro.widgets.DINMittelschriftStdTextView

import e9.CountdownCallback
import e9.UserManager

import n9.ActivityVisibilityChecker
import n9.ToastUtils

import u8.AppInitializer

import x7.ImageLoader

import z8.ImageCoverUtils

/**
 * 搜索电影
 */
class SearchMoviePresenter: Presenter() {
    private var context: Context? = null
    /**
     * Maps a film id to a countdown callback; it is read in onBindViewHolder before a new callback
     * is built.
     */
    private var countdownListeners = ArrayMap<Long, CountdownCallback>()

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_normal_film_view, parent, false)
        return SearchMovieViewHolder(view)
    }
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val holder = viewHolder as SearchMovieViewHolder
        // Reset on every bind; only the background branch below can make it visible again.
        holder.languageText?.visibility = INVISIBLE

        if (item is SearchKeyWord) {
            val data: SearchKeyWord = item as SearchKeyWord

            val d = viewHolder?.view
            d?.findViewById<DINMittelschriftStdTextView>(R.id.tv_language)
            val d_hd = d?.findViewById<DINMittelschriftStdTextView>(R.id.tvHd)
            val d_dub = d?.findViewById<DINMittelschriftStdTextView>(R.id.tvDub)
            //vip会员
            val d_vip_icon = d?.findViewById<ImageView>(R.id.imgPremiumVip)
            val premiumLayout =   d?.findViewById<ConstraintLayout>(R.id.ct_premium_first)
            val timeShowText = d?.findViewById<TextView>(R.id.tv_time) //倒计时

            val groupParentalHideUi = d?.findViewById<View>(R.id.group_parental_hide)

            // Computed once per bind and captured by the tick callback and the click handler, so
            // they use the blur state of the bind that created them.
            val isCoverImageBlur = User.isCoverImageBlur(data.rating)

            groupParentalHideUi?.visibility = if (isCoverImageBlur) VISIBLE else GONE

// 初始化UI
            d_hd?.visibility = GONE
            d_dub?.visibility = GONE



            // Decides which labels are used: resolution and audio tags while the app is in the
            // foreground, otherwise the single language label.
            val isApplicationInForeground = ActivityVisibilityChecker.isAppInForeground(DqApplication.getApp())

            if (isApplicationInForeground) {
                // 高质量视频标签（清晰度）
                if (!data.resolutionLabel.isNullOrEmpty() && !isCoverImageBlur) {
                    d_hd?.visibility = VISIBLE
                    d_hd?.text = data.resolutionLabel
                } else {
                    d_hd?.visibility = GONE
                }

                // 多语言支持标签（配音）
                if (!data.audioLabel.isNullOrEmpty() && !isCoverImageBlur) {
                    d_dub?.visibility = VISIBLE
                    d_dub?.text = data.audioLabel
                } else {
                    d_dub?.visibility = GONE
                }
            } else {
                // 多语言显示逻辑
                if (!data.languages.isNullOrEmpty() && !isCoverImageBlur) {
                    holder.languageText?.visibility = VISIBLE
                    // A single language shows its own name, so ["en"] gives "en"; two or more show
                    // the flim_languags_tip string instead.
                    holder.languageText?.text = if ((data.languages?.size?:0) > 1) {
                        context?.getString(R.string.flim_languags_tip)
                    } else {
                        data.languages?.get(0) ?: ""
                    }
                } else {
                    holder.languageText?.visibility = INVISIBLE
                }
            }
            // 会员等级逻辑
            when (data.memberLevel) {
                1 -> {
                    context?.let {
                        d_vip_icon?.let { it1 -> ImageLoader.loadDrawable(it1,it, R.drawable.ic_user_name_vip) }
                        d_vip_icon?.visibility = INVISIBLE

                    }

                }
                2 -> {
                    context?.let {
                        d_vip_icon?.let { it1 -> ImageLoader.loadDrawable(it1,it, R.drawable.ic_user_name_premium_vip) }
                        d_vip_icon?.visibility = if (isCoverImageBlur){
                            INVISIBLE
                        }else{
                            VISIBLE
                        }
                    }
                }
                else -> {

                    d_vip_icon?.visibility = INVISIBLE
                }
            }

            // Runs after the level switch, so a woolUser item seen by a premium user shows the
            // premium icon whatever its memberLevel, unless blurred.
            val userPremium = UserManager.getInstance().isPremiumUser()
            if (data.woolUser == true && userPremium) {
                context?.let {
                    d_vip_icon?.let { it1 -> ImageLoader.loadDrawable(it1,it, R.drawable.ic_user_name_premium_vip) }
                    d_vip_icon?.visibility = if (isCoverImageBlur){
                        INVISIBLE
                    }else{
                        VISIBLE
                    }
                }
            }

            // 会员倒计时
            when (data.memberLevel) {
                1 -> {
                    // The countdown runs only for level-1 items whose standardExpireTime is set
                    // and still has remaining time as measured by VipFilmHelper against the item's
                    // serverTime; otherwise the premium layout is hidden.
                    if (data.standardExpireTime != null && VipFilmHelper.getInstance().getRemainingTime(expireTime = data.standardExpireTime!!, serverTime = data.serverTime) > 0L) {
                        // A null id skips both the layout and the countdown. Otherwise the layout
                        // is shown unless blurred, and startCountdown gets this id, the callback,
                        // and values from getExpireTime and getCountdownHour. timeShowText is
                        // passed as null, so the time text changes only through onTick.
                        // getExpireTime is non-null here because it falls back to
                        // standardExpireTime, which the check above requires.
                        data.id?.toLong()?.let { id ->
                            premiumLayout?.visibility = if (isCoverImageBlur){
                                GONE
                            }else{
                                VISIBLE
                            }
                            // 创建倒计时回调
                            var countdownListener: CountdownCallback? = countdownListeners[data.id]
                            if (countdownListener == null) {
                                countdownListener = object : CountdownCallback {
                                    override fun onTick(
                                        countdownId: Long,
                                        timeConversion: String,
                                        finishedId: Long,
                                        expiresAt: Long?
                                    ) {
                                        // Ticks whose finishedId differs from this card's id are
                                        // ignored.
                                        if (id != finishedId) return

                                        val isPremiumActivated = UserManager.getInstance().isPremiumActivated()

                                        // The time text is shown only while the user's premium is
                                        // activated and the cover is not blurred; otherwise it is
                                        // hidden.
                                        if (isPremiumActivated) {
                                            timeShowText?.text = timeConversion
                                            timeShowText?.visibility = if (isCoverImageBlur){
                                                GONE
                                            }else{
                                                VISIBLE
                                            }
                                        } else {
                                            timeShowText?.visibility = GONE
                                        }
                                    }

                                    // When the countdown ends, the premium layout is hidden.
                                    override fun onFinish() {
                                        premiumLayout?.visibility = GONE
                                    }
                                }
                            }

                            // 设置倒计时
                            VipFilmHelper.getInstance().startCountdown(
                                countdownId = id,
                                timeShowText = null,
                                countdownCallback = countdownListener,
                                remainingMs = VipFilmHelper.getInstance().getRemainingTime(expireTime = getExpireTime(data)!!, serverTime = data.serverTime),
                                flag = SearchActivity::class.java.simpleName,
                                expiresAt = getExpireTime(data)!!,
                                countdownHour = getCountdownHour(data)!!,
                                serverTime = data.serverTime!!,
                                new24 = isNewUserActive()
                            )
                        }
                    } else {
                        premiumLayout?.visibility = GONE
                    }
                }
                else -> {
                    premiumLayout?.visibility = GONE
                }
            }



            // Blurred cards pass coverVerticalImage, even when it is null, to
            // ImageCoverUtils.loadBlurImage. Unblurred cards call ImageLoader only for a non-null
            // cover. Without a context, neither runs.
            context?.let { c ->
                if (isCoverImageBlur) {
                    holder.filmImage?.let { it1 ->
                        ImageCoverUtils.loadBlurImage(it1,c,data.coverVerticalImage,4,220,40)
                    }
                }else{
                    data!!.coverVerticalImage?.let { it1->
                        holder.filmImage?.let {
                            ImageLoader.loadImage(it,c,it1,0,0,220)
                        }
                    }
                }
            }
            holder.nameText?.setText(data.title)
            // Blurred cards only show the parental-controls toast; the others open
            // FilmDetailActivity with the item id if a context was captured.
            holder.view?.singleClick {
                if (isCoverImageBlur){
                    ToastUtils.show(R.string.restricted_by_parental_controls)
                }else{
                    context?.let {
                        FilmDetailActivity.start(it, data.id)
                    }
                }

            }
        }

    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {

    }

    companion object {
        const val TAG = "SearchMoviePresenter"
    }

    /**
     * True only when the quick phone state exists, its remainMs lies after the current wall-clock
     * time and its new24 flag is true. For example, remainMs one hour ahead with new24 true gives
     * true, while a remainMs already past gives false. The state is read again on every call, and
     * one bind can make several calls.
     */
    private fun isNewUserActive(): Boolean {
        val bean = AppInitializer.getQuickPhoneState();
        if (bean == null) {
            return false
        }
        //是否是 新版会员 (new24)
        return if (bean.remainMs!! > System.currentTimeMillis()) {
            return bean.new24!!
        } else {
            false
        }
    }

    /**
     * While new-member status is active, countdownHourNew is used when it is set and countdownHour
     * otherwise; without that status, countdownHour is used.
     */
    private fun getCountdownHour(item: SearchKeyWord): Int? {
        return  if (isNewUserActive()){
            if(item.countdownHourNew==null){
                item.countdownHour
            }else{
                item.countdownHourNew
            }
        }else{
            item.countdownHour
        }

    }
    /**
     * The expiry follows the same choice: standardNewExpireTime when new-member status is active
     * and it is set, otherwise standardExpireTime, which may itself be null.
     */
    private fun getExpireTime(item: SearchKeyWord): Long? {
        return if (isNewUserActive()) {
            if (item.standardNewExpireTime == null) {
                item.standardExpireTime
            } else {
                item.standardNewExpireTime
            }
        } else {
            item.standardExpireTime
        }

    }
}
