/*
 * Binds CategoryHomeContent items into film cards for a leanback row and scales each card when it
 * gains or loses focus. onCreateViewHolder inflates the card and keeps the first parent's context,
 * which onBindViewHolder then needs for the language string, cover image and badges. Each bind
 * shows either resolution and audio badges or a language label, loads the cover and picks the
 * member badge. For level-1 items whose standard expiry is still ahead, it starts a VipFilmHelper
 * countdown whose ExpireCountdownCallback writes ticks into the card and hides the premium layout
 * on finish. Focus changes go through the companion handler, which tells the listener about the
 * item and posts a scale animation.
 */
package com.solmevik.daqiantvpro.ui.main.home.present

import utils.Logger
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.respon.CategoryHomeContent
import com.solmevik.daqiantvpro.member.VipFilmHelper
import com.solmevik.daqiantvpro.widgets.DINMittelschriftStdTextView
import account.CountdownCallback
import account.UserManager
import listener.FilmFocusListener
import checker.ActivityVisibilityChecker
import imageloader.ImageLoader

/**
 * mHomPageHorizontalPresenterFocus is told about every focused CategoryHomeContent, and
 * vipFilmTimerName is passed unchanged to each startCountdown call.
 */
class HomPageHorizontalPresenter(var mHomPageHorizontalPresenterFocus: FilmFocusListener? = null, var vipFilmTimerName: String) : Presenter() {
    companion object {
        private const val TAG = "HomPageHorizontalPresen"
        /**
         * Kept in the companion, so it receives the presenter explicitly. Selection follows focus.
         * On gain, only CategoryHomeContent items reach the listener, but any item scales up. On
         * loss the card scales back down.
         */
        private fun handleFocusChange(
            holder: HomPageVerticalViewHolder,
            item: Any,
            presenter: HomPageHorizontalPresenter,
            view: View,
            hasFocus: Boolean
        ) {
            holder.view.isSelected = hasFocus
            if (hasFocus) {
                if (item is CategoryHomeContent) {
                    presenter.mHomPageHorizontalPresenterFocus?.onItemFocused(item)
                }
                Logger.debug(TAG, "onFocusChange: hasFocus=$hasFocus item=$item")
                presenter.postScaleUp(view)
            } else {
                presenter.postScaleDown(view)
            }
        }

        /**
         * Only scaleX is checked, so a card already at 1.1 is not animated again by repeated focus
         * events. Otherwise it grows on both axes over 150 ms.
         */
        private fun animateScaleUp(view: View) {
            if (view.scaleX != 1.1f) {
                view.animate()
                    .setDuration(150)
                    .scaleX(1.1f)
                    .scaleY(1.1f)
                    .start()
            }
        }

        /**
         * Mirrors animateScaleUp and returns the card to 1.0 only when scaleX differs from it.
         */
        private fun animateScaleDown(view: View) {
            if (view.scaleX != 1.0f) {
                view.animate()
                    .setDuration(150)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .start()
            }
        }
    }

    /**
     * Looked up by the item's redirectId before a new ExpireCountdownCallback is created for that
     * item.
     */
    private val countdownCallbacks = ArrayMap<Long, CountdownCallback>()

    /**
     * Posting queues the animation on the view's message queue, so it runs after the current focus
     * callback has returned.
     */
    fun postScaleUp(view: View) {
        view.post { animateScaleUp(view) }
    }

    fun postScaleDown(view: View) {
        view.post { animateScaleDown(view) }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        val holder = viewHolder as HomPageVerticalViewHolder
        // Holders are recycled, so the language label is hidden first and shown again only by the
        // non-GP branch below.
        holder.languageView?.visibility = View.INVISIBLE
        val realView = viewHolder.view

// 焦点监听
        holder.view.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            handleFocusChange(holder, item, this, view, hasFocus)

        }
        if (item is CategoryHomeContent) {
            val tvLanguage = realView?.findViewById<DINMittelschriftStdTextView>(R.id.tv_language)
            val tvHd = realView?.findViewById<DINMittelschriftStdTextView>(R.id.tvHd)
            val tvDub = realView?.findViewById<DINMittelschriftStdTextView>(R.id.tvDub)
            // The channel check picks the badge set: on GP the resolution and audio labels are
            // shown, otherwise the language label is shown.
            val isGp=ActivityVisibilityChecker.isGpChannel(DqApplication.getAppContext())
            if (isGp){
              val  video = item as CategoryHomeContent
                val hd = video?.resolutionLabel
                if (hd?.isNotEmpty() == true) {
                    tvHd?.visibility = View.VISIBLE
                    tvHd?.text = video.resolutionLabel
                } else {
                    tvHd?.visibility = View.GONE
                }

                val dub = video?.audioLabel
                if (dub?.isNotEmpty() == true) {
                    tvDub?.visibility = View.VISIBLE
                    tvDub?.text = video.audioLabel
                } else {
                    tvDub?.visibility = View.GONE
                }
            }else{
                val video = item as CategoryHomeContent
                if (!video.languages.isNullOrEmpty()){
                    holder.languageView?.visibility = View.VISIBLE
                    // More than one language shows a generic string. For example, ["en", "hi"]
                    // gives flim_languags_tip, while ["en"] gives "en".
                    if (video.languages!!.size > 1 ){
                        holder.languageView?.text = context?.getString(R.string.flim_languags_tip)
                    }else{
                        holder.languageView?.text = video.languages?.get(0) ?: ""
                    }
                }else{
                    holder.languageView?.visibility = View.INVISIBLE
                }
            }
            // context is set only in onCreateViewHolder, so while it is null the cover is not
            // loaded.
            val mContext = context
            if (mContext != null) {
                val url = (item as CategoryHomeContent).coverImage
                if (url != null) {
                    holder.filmImage?.let { imageView ->
                        ImageLoader.loadImage(imageView,
                            mContext,
                            url,
                            0, 0, 220, 12, null)
                    }
                }
            }
            holder.nameView?.text = item.title
            // Level 2 ends with the premium badge visible. Level 1 and any other level end with it
            // invisible.
            when( (item as CategoryHomeContent).memberLevel){
                1-> {
                    if (context != null) {
                        holder.premiumVipImage?.let { ImageLoader.loadResource(it, context!!, R.drawable.ic_user_name_vip) }
                        holder.premiumVipImage?.visibility = View.INVISIBLE
                    }
                }

                2->{
                    if (context != null) {
                        holder.premiumVipImage?.let { ImageLoader.loadResource(it, context!!, R.drawable.ic_user_name_premium_vip) }
                        holder.premiumVipImage?.visibility = View.VISIBLE
                    }
                }
                else ->{
                    holder.premiumVipImage?.visibility = View.INVISIBLE
                }
            }
            // Runs after the when, so isFilmWoolUser shows the premium badge whatever the member
            // level.
            if (item.isFilmWoolUser){
                if (context != null) {
                    holder.premiumVipImage?.let { ImageLoader.loadResource(it, context!!, R.drawable.ic_user_name_premium_vip) }
                    holder.premiumVipImage?.visibility = View.VISIBLE
                }
            }

            // Remaining time is measured from the item's serverTime. A positive value starts the
            // countdown and returns, keeping premiumFirstLayout visible. Every other case falls
            // through to the hide at the end.
            if ( (item as CategoryHomeContent).memberLevel ==1&&    (item as CategoryHomeContent).standardExpireTime!=null ) {
                val remainingTime = VipFilmHelper.getInstance().getRemainingTime(item.standardExpireTime!!, item.serverTime)

                if (remainingTime > 0L) {
                    // A null redirectId hides premiumFirstLayout and ends the bind.
                    val id = item.redirectId ?: run {
                        holder.premiumFirstLayout?.visibility = View.GONE
                        return
                    }
                    // The Long id is what ExpireCountdownCallback compares against each tick's id.
                    val timeTimer = id.toLong()
                    holder.premiumFirstLayout?.visibility = View.VISIBLE
                    val timerCallback = countdownCallbacks[id]
                    val callback = timerCallback ?: ExpireCountdownCallback(timeTimer,
                        holder.timeView, holder)

                    // The gate above uses standardExpireTime, but the time handed over here comes
                    // from currentStandardExpireTime. The !! operators require
                    // currentStandardExpireTime, currentCountdownHour and serverTime to be
                    // non-null, and throw NullPointerException otherwise.
                    VipFilmHelper.getInstance().startCountdown(
                        timeTimer,
                        null,
                        callback,
                        VipFilmHelper.getInstance().getRemainingTime(item.currentStandardExpireTime!!, item.serverTime),
                        vipFilmTimerName, item.currentStandardExpireTime!!,item.currentCountdownHour!!,item.serverTime!! ,item.isNewPHone)
                    return
                }
            }
            // Reached by items that get no countdown, clearing a layout that a recycled holder may
            // still show.
            holder.premiumFirstLayout?.visibility = View.GONE
        }
    }
    /**
     * Bound to one holder. A tick updates timeView only when its id equals this callback's
     * redirectId, and UserManager is asked on every tick whether the time may be shown.
     */
    private class ExpireCountdownCallback(private val redirectId : Long, private val timeView: TextView?, private val holder: HomPageVerticalViewHolder) : CountdownCallback {
        override fun onCountdownTick(millis: Long, timeConversion: String, id: Long,extra: Long?) {
            if (redirectId != id) return
            if (UserManager.getInstance().canShowCountdown()) {
                timeView?.text = timeConversion
                timeView?.visibility = View.VISIBLE
            } else {
                timeView?.visibility = View.GONE
            }
        }

        /**
         * Ends the countdown display by hiding the whole premium section, including the time view.
         */
        override fun onFinish() {
            holder.premiumFirstLayout?.visibility = View.GONE
        }
    }

    /**
     * Captured from the first parent only and reused by every later bind.
     */
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_normal_film_view, parent, false)
        return HomPageVerticalViewHolder(view)
    }

    /**
     * Nothing is released on unbind. The next bind replaces the focus listener.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
