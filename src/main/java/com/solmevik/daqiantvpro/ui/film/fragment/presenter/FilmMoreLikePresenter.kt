/*
 * Fills leanback cards in a "more like this" row from MovieResult.MovieBean items. Each card shows
 * a poster, a title, format or language labels and a membership badge, and a click opens the
 * film's detail page. onCreateViewHolder keeps the first parent's context. Until that happens,
 * context is null, and every bind step that needs it is skipped: text lookup, image loading and
 * the click action. For level-1 films with expiry data, a bind can start a VipFilmHelper
 * countdown. It registers a CountdownViewUpdater in countdownListeners under the film id and
 * records that id in the holder. Rebinding or unbinding the card calls stopCountdown, which
 * removes both entries.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.content.Context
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
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.member.VipFilmHelper
import com.solmevik.daqiantvpro.ui.film.FilmDetailActivity
import com.solmevik.daqiantvpro.widgets.DINMittelschriftStdTextView
import account.CountdownCallback
import account.UserManager
import analytics.AnalyticsReporter
import helper.ActivityVisibilityChecker
import imageloader.loadDrawable
import imageloader.loadImage

class FilmMoreLikePresenter() :
    Presenter() {

    companion object {
        const val TAG = "PopularMoviePresenter"
    }

    private var context: Context? = null

    /**
     * Looked up by movie id when a countdown starts. When no entry exists, a new
     * CountdownViewUpdater is built for that card; the entry goes when the card is unbound.
     */
    private var countdownListeners: ArrayMap<Long, CountdownCallback> = ArrayMap()

    /**
     * Receives ticks from VipFilmHelper and ignores any tick whose id is not the film it was built
     * for. It reaches its views through lambdas, which are called again on every tick.
     */
    inner class CountdownViewUpdater(
        private val id: Long,
        private val timeView: () -> TextView?,

        private val layout: () -> ConstraintLayout?

    ) : CountdownCallback {
        override fun onCountdownTick(millisUntilFinished: Long, timeConversion: String, id: Long, hour: Long?) {
            if (this.id != id) {
                return
            }
            // The countdown text shows only while UserManager.instance.isH265Resolution() returns
            // true. Otherwise each tick hides the time view again, so the result can change while
            // the countdown runs.
            val shouldShowCountdown = UserManager.instance.isH265Resolution()
            if (shouldShowCountdown) {
                timeView()?.text = timeConversion
                timeView()?.visibility = View.VISIBLE
            }else{
                timeView()?.visibility = View.GONE
            }

        }

        // Hides the whole premium block, time included, not just the text.
        override fun onFinish() {
            layout()?.visibility = View.GONE
        }

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val filmHolder = viewHolder as FilmMoreLikeViewHolder
        // Reset first, so a reused card does not keep the previous film's language label. Items
        // that are not a MovieBean return here and leave the rest of the card as it was.
        filmHolder.languageView?.visibility = View.INVISIBLE
        if (item !is MovieResult.MovieBean) {
            return
        }
        val view = viewHolder.view
        val tvHd =view?.findViewById<DINMittelschriftStdTextView>(R.id.tvHd)
        val tvDub =view?.findViewById<DINMittelschriftStdTextView>(R.id.tvDub)
        val imgPremiumVip = view?.findViewById<ImageView>(R.id.imgPremiumVip)
        val ctPremiumFirst = view?.findViewById<ConstraintLayout>(R.id.ct_premium_first)
        val tvTime = view?.findViewById<TextView>(R.id.tv_time)
        val resultBean = item
        // H265
        var isH265 =  ActivityVisibilityChecker.isActivityValid(
            DqApplication.currentActivity()
        )
        // When isActivityValid returns true, the resolution and audio labels show, and each is
        // hidden when empty; the language view stays INVISIBLE from the reset above. Otherwise
        // only the language label is handled.
        if (isH265) {

            if (!resultBean.resolutionLabel.isNullOrEmpty()) {
                tvHd?.visibility = View.VISIBLE
                tvHd?.text = resultBean.resolutionLabel
            } else {
                tvHd?.visibility = View.GONE
            }

            if (!resultBean.audioLabel.isNullOrEmpty()) {
                tvDub?.visibility = View.VISIBLE
                tvDub?.text = resultBean.audioLabel
            } else {
                tvDub?.visibility = View.GONE
            }
        } else {
            if (!item.languages.isNullOrEmpty()) {
                filmHolder.languageView?.visibility = View.VISIBLE
                val languageCount = item.languages?.size
                // Example: languages ["en", "fr"] has size 2, so the shared tip string is shown;
                // ["en"] shows "en" itself.
                if (languageCount!! > 1) {
                    filmHolder.languageView?.let { languageView ->
                        languageView.text = context?.getString(R.string.flim_languags_tip)
                    }
                } else {
                    filmHolder.languageView?.let { languageView ->
                        languageView.text = item.languages?.get(0) ?: ""
                    }
                }
            } else {
                filmHolder.languageView?.visibility = View.INVISIBLE
            }


        }

        filmHolder.nameView?.text = item.title

        val url = item.coverVerticalImage
        // The poster loads only when a context has been captured and the bean has a cover URL; it
        // is requested at width 220.
        context?.let {
            url?.let { itemUrl ->

                filmHolder.posterView?.let { posterView ->
                    posterView.loadImage(
                        it,
                        itemUrl,
                        width = 220
                    )
                }
            }
        }

        // The click reads context at click time, reports detailPageFlim(5) and opens
        // FilmDetailActivity with the film id.
        viewHolder.view.singleClick {
            context?.run {
                // add log
                AnalyticsReporter.detailPageFlim(5)
                FilmDetailActivity.start(this, item.id)
            }
        }
        // Level 2 shows the premium drawable and any other level except 1 hides the badge. Level 1
        // loads the vip drawable but leaves the badge INVISIBLE.
        if(item.memberLevel== 1){
            context?.let {
                imgPremiumVip?.let { img ->
                    img.loadDrawable(
                        it,
                        R.drawable.ic_user_name_vip
                    )
                }
                imgPremiumVip?.visibility = View.INVISIBLE
            }
        }else{
            if (item.memberLevel == 2) {


                context?.let { nonNullContext ->

                    imgPremiumVip?.let { img ->
                        img.loadDrawable(
                            nonNullContext,
                            R.drawable.ic_user_name_premium_vip
                        )
                    }
                    imgPremiumVip?.visibility = View.VISIBLE
                }
            }else{
                imgPremiumVip?.visibility = View.INVISIBLE
            }
        }

        // Runs after the level branch, so isFilmWoolUser shows the premium drawable whatever
        // memberLevel chose, provided a context exists.
        if(item.isFilmWoolUser){
            context?.let {
                imgPremiumVip?.let { img ->
                    img.loadDrawable(
                        it,
                        R.drawable.ic_user_name_premium_vip
                    )
                }
                imgPremiumVip?.visibility = View.VISIBLE
            }
        }
        // The countdown of the film this card showed before stops writing into it.
        stopCountdown(filmHolder)
        // A countdown runs only for level 1 with a standardExpireTime whose remaining time is
        // above zero, and with the currentStandardExpireTime, currentCountdownHour and serverTime
        // that it counts from; a card without them shows no countdown.
        val shouldShowCountdown =
            (item.memberLevel == 1 && item.standardExpireTime != null &&
                    item.currentStandardExpireTime != null && item.currentCountdownHour != null && item.serverTime != null &&
                    VipFilmHelper.getInstance().getRemainingTime(item.standardExpireTime!!, item.serverTime) > 0)
        // If item.id is null, no countdown starts and ctPremiumFirst keeps whatever visibility the
        // card had.
        if (shouldShowCountdown) {
            item.id?.let {
                ctPremiumFirst?.visibility = View.VISIBLE
                // The gate above checks standardExpireTime, but the duration counted here runs to
                // currentStandardExpireTime from serverTime.
                val movieDurationMillis =
                    VipFilmHelper.getInstance()
                        .getRemainingTime(item.currentStandardExpireTime!!, item.serverTime)
                // A listener already stored for this id is reused, so the map holds one entry per
                // film. countdownId lets stopCountdown find it later.
                val listener = countdownListeners.get(item.id)
                    ?: CountdownViewUpdater(it, { tvTime }, { ctPremiumFirst })
                countdownListeners[it] = listener
                filmHolder.countdownId = it
                VipFilmHelper.getInstance().startCountdown(
                    it, null, listener,
                    movieDurationMillis,
                    "FilterActivity",
                    item.currentStandardExpireTime!!,
                    item.currentCountdownHour!!,
                    item.serverTime!!,
                    item.isNewPHone
                )
            }
        } else {
            // Hidden so a reused card does not show the timer block of a film it showed before.
            ctPremiumFirst?.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // Only the first parent's context is kept, and it is reused for every later card this
        // presenter binds.
        if (context == null) {
            context = parent.context
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_more_like_film_view, parent, false)
        // 创建ViewHolder
        return FilmMoreLikeViewHolder(view)
    }

    /**
     * The card's countdown listener is taken off its film's countdown, so it no longer writes into
     * a card that is reused for another film.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        stopCountdown(viewHolder as FilmMoreLikeViewHolder)
    }

    private fun stopCountdown(holder: FilmMoreLikeViewHolder) {
        // Clearing countdownId before removal makes a second call a no-op; for example, an unbind
        // followed by a bind calls this twice. When the map has no entry, removeListener is not
        // called.
        val id = holder.countdownId ?: return
        holder.countdownId = null
        countdownListeners.remove(id)?.let { VipFilmHelper.getInstance().removeListener(id, null, it) }
    }
}
