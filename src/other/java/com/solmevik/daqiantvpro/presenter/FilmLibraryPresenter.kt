/*
 * Binds FilmLibrary items into Leanback card views, showing the cover, title, quality or language
 * tags, a membership badge and, for level-1 items with time left, a live countdown strip.
 * onBindViewHolder first calls onUnbindViewHolder, so any CountdownListener stored in the view tag
 * is detached from VipFilmHelper before a new one is registered and put in the tag. Two maps are
 * shared by all cards. listenerMap holds the latest callback per movie key, and timeTextMap holds
 * the last countdown text per movie, written by CountdownListener.onTick. The payload overload
 * refreshes only the selection tick, based on selectMode and each item's selectState.
 */
package com.solmevik.daqiantvpro.presenter

import logging.Logger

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
import com.solmevik.daqiantvpro.bean.respon.FilmLibrary
import com.solmevik.daqiantvpro.member.VipFilmHelper
import com.solmevik.daqiantvpro.ui.filter.FilterActivity
import com.solmevik.daqiantvpro.widgets.DINMittelschriftStdTextView

import account.CountdownCallback
import account.UserManager

import kotlin.jvm.internal.Ref

import image.ImageLoader
import device.ActivityVisibilityChecker

class FilmLibraryPresenter : Presenter() {

    /**
     * When true, clicking a card toggles its FilmLibrary.selectState, and the payload bind shows
     * img_select only in this mode.
     */
    var selectMode = false
    private var listener: OnSelectItemClickListener? = null
    /**
     * Keyed "vip_<movieId>_<movieId>", so each movie has at most one entry and a rebind replaces
     * it.
     */
    private val listenerMap = ArrayMap<String, CountdownCallback>()
    /**
     * Holds the last text onTick reported for each movie id, used to fill tv_time before the next
     * tick arrives.
     */
    private val timeTextMap = ArrayMap<Long, String>()



    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val view = viewHolder?.view
        // Takes off the countdown listener of the movie this view showed before.
        onUnbindViewHolder(viewHolder)
        val ivFilm = view?.findViewById<ImageView>(R.id.iv_film)
        val tvLanguage = view?.findViewById<DINMittelschriftStdTextView>(R.id.tv_language)
        val tvHd = view?.findViewById<DINMittelschriftStdTextView>(R.id.tvHd)
        val tvDub = view?.findViewById<DINMittelschriftStdTextView>(R.id.tvDub)
        val tvName = view?.findViewById<TextView>(R.id.tv_name)
        val imgPremiumVip = view?.findViewById<ImageView>(R.id.imgPremiumVip)
        // The Ref wrappers let CountdownListener hold these view lookups and read them later when
        // ticks or the finish call arrive.
        val ctPremiumFirst = Ref.ObjectRef<ConstraintLayout>().apply {
            element = view?.findViewById(R.id.ct_premium_first)
        }
        val tvTime  = Ref.ObjectRef<TextView>().apply {
            element = view?.findViewById(R.id.tv_time)
        }

        item?.let {
            if (it is FilmLibrary) {
                it.coverVerticalImage?.let { str ->
                    ivFilm?.let { iv ->
                        iv.context?.let { context ->
                            ImageLoader.loadUrl(iv, context, str, 0, 0, 260, 12, null)
                        }
                    }
                }
                tvName?.text = it.title

                // Low-end devices show resolution and audio labels, other devices show only the
                // language tag, so the unused views keep whatever visibility the layout or an
                // earlier bind left.
                if (ActivityVisibilityChecker.isLowEndDevice(DqApplication.getInstance())){
                    if (it.resolutionLabel?.isNotEmpty() == true) {
                        tvHd?.visibility = View.VISIBLE
                        tvHd?.text = it.resolutionLabel
                    }else{
                        tvHd?.visibility = View.GONE
                    }
                    if (it.audioLabel?.isNotEmpty() == true) {
                        tvDub?.visibility = View.VISIBLE
                        tvDub?.text = it.audioLabel
                    }else{
                        tvDub?.visibility = View.GONE
                    }
                }else{
                    if (it.languages?.isNotEmpty() == true) {
                        tvLanguage?.visibility = View.VISIBLE
                        // Two or more languages collapse to one generic string, and exactly one
                        // shows that language, e.g. ["en"] shows "en".
                        if (it.languages?.size!! > 1) {
                            tvLanguage?.text = tvLanguage?.context?.getString(R.string.flim_languags_tip)
                        } else {
                            tvLanguage?.text = it.languages?.get(0)
                        }
                    } else {
                        tvLanguage?.visibility = View.INVISIBLE
                    }
                }
                val context = ivFilm?.context
                // Level 2 shows the premium badge, level 1 loads the plain badge but leaves it
                // invisible, and any other level hides it; for levels 1 and 2 nothing changes when
                // the view has no context.
                when(it.memberLevel){
                    1 -> {
                        if (context != null) {
                            imgPremiumVip?.let { iv-> ImageLoader.loadResource(iv,context,R.drawable.ic_user_name_vip) }
                            imgPremiumVip?.visibility = View.INVISIBLE
                        }
                    }
                    2 -> {
                        if (context != null) {
                            imgPremiumVip?.let { iv-> ImageLoader.loadResource(iv, context,R.drawable.ic_user_name_premium_vip) }
                            imgPremiumVip?.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        imgPremiumVip?.visibility = View.INVISIBLE
                    }
                }
                // This is checked after the level switch, so the flag shows the premium badge
                // whatever memberLevel set.
                if (it.isFilmWoolUser) {
                    if (context != null) {
                        imgPremiumVip?.let { iv-> ImageLoader.loadResource(iv, context,R.drawable.ic_user_name_premium_vip) }
                        imgPremiumVip?.visibility = View.VISIBLE
                    }
                }

                // The strip shows only for level 1 with standardExpireTime still ahead of
                // serverTime, but the remaining time passed to addListener below comes from
                // currentStandardExpireTime; that field, currentCountdownHour and serverTime must
                // be non-null here or the !! throws.
                if (it.memberLevel?.equals(1) == true && it.standardExpireTime != null && VipFilmHelper.getInstance().getRemainingTime(it.standardExpireTime!!,it.serverTime) > 0){
                    val movieId = it.movieId?.toLong()
                    if (movieId != null) {
                        ctPremiumFirst.element?.visibility = View.VISIBLE
                        val key = "vip" + "_" + movieId + "_" + movieId
                        // If this movie already has a callback, it is detached and the cached text
                        // is shown at once, so the strip isn't blank until the next tick.
                        listenerMap[key]?.let { listener ->
                            Logger.debug("DetailVideoItemAdapter====removeListener===333===$listener===listenerMap==${listenerMap.size}")
                            VipFilmHelper.getInstance().removeListener(movieId, null, listener)
                            tvTime.element?.text = timeTextMap[movieId]
                        }
                        val callback = CountdownListener(movieId,tvTime,this@FilmLibraryPresenter,ctPremiumFirst)
                        listenerMap[key] = callback // Put the new listener into the map
                        view?.tag = callback // Kept on the view so unbind can remove it



                        // FilterActivity's simple name is passed as a tag string, together with
                        // the movie id, expiry, countdown hour and server time.
                        VipFilmHelper.getInstance().addListener(movieId,
                            null,
                            callback,
                            VipFilmHelper.getInstance().getRemainingTime(it.currentStandardExpireTime!!,it.serverTime),
                            FilterActivity::class.java.simpleName,
                            it.currentStandardExpireTime!!,
                            it.currentCountdownHour!!,
                            it.serverTime!!,
                            it.isNewPHone
                        )
                    }


                }else{
                    ctPremiumFirst.element?.visibility = View.GONE
                }

                val imgSelect = view?.findViewById<ImageView>(R.id.img_select)
                // The click handler needs a non-null view; with none, the bind stops after the
                // countdown setup.
                view?:return@let
                // In select mode the tick and selectState flip before the listener is told, so
                // onSelect sees the new state; outside select mode a click only reports the item.
                view.singleClick { _ ->
                    Logger.debug("onKeyDown====isSelectState====$selectMode")
                        if (selectMode) {
                            val selectState = it.selectState
                            imgSelect?.isActivated = !selectState
                            it.selectState = !selectState
                        }
                    listener?.onSelect(it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        // The view is inflated with a null parent, so the root layout params from the XML are not
        // applied.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.rlv_history_item, null);
        return ViewHolder(view)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        // Stops the previous movie's countdown from writing into this reused view.
        (viewHolder?.view?.tag as? CountdownListener)?.let { VipFilmHelper.getInstance().removeListener(it.movieId, null, it) }
        // Clearing the tag keeps a later unbind from removing the same listener twice.
        viewHolder?.view?.tag = null
    }
    fun setOnSelectItemClickListener(listener: OnSelectItemClickListener) {
        this.listener = listener
    }


    interface OnSelectItemClickListener {
        fun onSelect(libraryBean: FilmLibrary)
    }

    /**
     * Holds the movie id it was registered for, so ticks for other movies are ignored, and writes
     * into the presenter's shared timeTextMap.
     */
    class CountdownListener(val movieId: Long,
                            private val tvTime: Ref.ObjectRef<TextView>,
                            private val filmLibraryPresenter: FilmLibraryPresenter,
                            private val ctPremiumFirst: Ref.ObjectRef<ConstraintLayout>)
        : CountdownCallback {


        //回调时传入id  防止错乱
        override fun onTick(remainingTime: Long, timeConversion: String, id: Long, expireTime: Long?) {
            if (movieId != id) return
            // Logged-out users see no time text, and the tick is not cached for them.
            if (UserManager.getInstance().isLoggedIn()) {
                tvTime.element?.text = timeConversion
                tvTime.element?.visibility = View.VISIBLE
                filmLibraryPresenter.timeTextMap[movieId] = timeConversion

            }else{
                tvTime.element?.visibility = View.GONE
            }
        }
        /**
         * Hides the whole strip when the countdown ends, leaving tv_time as it was.
         */
        override fun onFinish() {
            ctPremiumFirst.element?.visibility = View.GONE
        }
    }

    companion object{
        const val PAYLOADS = "payloads"
    }

    /**
     * Leanback's base overload forwards to the two-argument bind, so the full bind runs first and
     * then the selection tick is updated.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?, payloads: MutableList<Any>?) {
        super.onBindViewHolder(viewHolder, item, payloads)
        val imgSelect = viewHolder?.view?.findViewById<ImageView>(R.id.img_select)
        if (selectMode) {
            imgSelect?.visibility = View.VISIBLE
        } else {
            imgSelect?.visibility = View.GONE
        }
        if (item is FilmLibrary) {
            imgSelect?.isActivated = item.selectState
        }
    }


}
