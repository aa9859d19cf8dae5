/*
 * Binds watch-history cards in a Leanback list and adds a multi-select mode. The full bind fills a
 * MultipleHistoryItem's cover, title, quality or language labels and membership badge, then
 * installs a click handler. The payload bind first runs that full bind through the base Presenter,
 * then shows or hides the selection checkmark and syncs it with the item's selectState. selectMode
 * is a public flag shared by all cards; clicks read it immediately, but checkmark visibility only
 * follows it on the next payload bind. Clicks reach a single optional SelectItemClickListener.
 */
package com.solmevik.daqiantvpro.presenter

import a8.Logger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.nornelix.base.ext.onViewClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.MultipleHistoryItem
import com.solmevik.daqiantvpro.widgets.DINMittelschriftStdTextView
import n9.ActivityVisibilityChecker
import x7.ImageLoader

class HistoryPresenter : Presenter() {
    companion object {
        const val PAYLOADS = "payloads"
    }

    /**
     * Read at click time rather than at bind time, so changing it alters the click behaviour of
     * cards that are already bound.
     */
    var selectMode: Boolean = false
    private var selectItemListener: SelectItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.rlv_history_item, null)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(
        viewHolder: ViewHolder?,
        item: Any?
    ) {
        val ivFilm = viewHolder?.view?.findViewById<ImageView>(R.id.iv_film)
        val tvLanguage =
            viewHolder?.view?.findViewById<DINMittelschriftStdTextView>(R.id.tv_language)
        val tvHd = viewHolder?.view?.findViewById<DINMittelschriftStdTextView>(R.id.tvHd)
        val tvDub = viewHolder?.view?.findViewById<DINMittelschriftStdTextView>(R.id.tvDub)
        val tvName = viewHolder?.view?.findViewById<TextView>(R.id.tv_name)
        val imgPremiumVip = viewHolder?.view?.findViewById<ImageView>(R.id.imgPremiumVip)
        val layVip = viewHolder?.view?.findViewById<ConstraintLayout>(R.id.ct_premium_first)
        val tvTime = viewHolder?.view?.findViewById<TextView>(R.id.tv_time)

        // Anything other than a MultipleHistoryItem gets no content and no click handler. An item
        // with a null historyItem still gets the click handler below.
        if (item is MultipleHistoryItem) {
            item.historyItem?.let { info ->
                info.coverVerticalImage?.let { bannerUrl ->
                    if (ivFilm != null) {
                        ivFilm.context?.let { context ->
                            ImageLoader.loadCover(ivFilm, context, bannerUrl, 0, 0, 260)
                        }
                    }
                }
                tvName?.text = info.title


                 // The two labelling schemes are exclusive. With resolution display on, the HD and
                 // dub labels are shown or hidden and the language label is not touched. Otherwise
                 // only the language label is set and the HD and dub views are not touched.
                 if (ActivityVisibilityChecker.isResolutionShown(DqApplication.instance)){
                    //分辨率显示
                    if (!info.resolutionLabel.isNullOrEmpty()){
                        tvHd?.visibility = View.VISIBLE
                        tvHd?.text = info.resolutionLabel
                    }else{
                        tvHd?.visibility = View.GONE
                    }

                    //音频显示
                    if (!info.audioLabel.isNullOrEmpty()){
                        tvDub?.visibility = View.VISIBLE
                        tvDub?.text = info.audioLabel
                    }else{
                        tvDub?.visibility = View.GONE
                    }
                }else {
                    //音频语言显示
                    if (info.languages.isNullOrEmpty()) {
                        tvLanguage?.visibility = View.INVISIBLE
                    } else {
                        tvLanguage?.visibility = View.VISIBLE
                        if (info.languages?.size!! > 1) {
                            tvLanguage?.text = tvLanguage?.context?.getString(R.string.flim_languags_tip)
                        } else {
                            tvLanguage?.text = info.languages?.get(0)
                        }
                    }
                }
                // The level 1 and 2 branches and the isFilmWoolUser badge need this context from
                // the cover view, so without that view those branches do nothing.
                val activityOrNull = ivFilm?.context
                // Level 1 loads the standard VIP icon but keeps the badge invisible, level 2 shows
                // the premium icon, and any other level hides the badge.
                when (info.memberLevel) {
                    1 -> {
                        activityOrNull?.run {
                            imgPremiumVip?.let {
                                ImageLoader.loadDrawable(
                                    it,
                                    this,
                                    R.drawable.ic_user_name_vip
                                )
                            }
                            imgPremiumVip?.visibility = View.INVISIBLE
                        }
                    }

                    2 -> {
                        activityOrNull?.run {
                            imgPremiumVip?.let {
                                ImageLoader.loadDrawable(
                                    it,
                                    this,
                                    R.drawable.ic_user_name_premium_vip
                                )
                            }
                            imgPremiumVip?.visibility = View.VISIBLE
                        }
                    }

                    else -> {
                        imgPremiumVip?.visibility = View.INVISIBLE
                    }
                }
                // This runs after the level check, so an isFilmWoolUser item shows the premium
                // badge even at level 0 or 1.
                if (info.isFilmWoolUser) {
                    activityOrNull?.run {
                        imgPremiumVip?.let {
                            ImageLoader.loadDrawable(
                                it,
                                this,
                                R.drawable.ic_user_name_premium_vip
                            )
                        }
                        imgPremiumVip?.visibility = View.VISIBLE
                    }
                }
            }

            val selectImg = viewHolder?.view?.findViewById<ImageView>(R.id.img_select)

            // In select mode a click flips the item's selectState and sets the checkmark to the
            // new value. In either mode the item then goes to the listener, which already sees the
            // updated state.
            viewHolder?.view?.onViewClick {
                Logger.debug("onKeyDown====isSelectState====$selectMode")
                if (selectMode) {
                    selectImg?.isActivated = !item.selectState
                    item.selectState = !item.selectState
                }
                selectItemListener?.onItemClick(item)
            }
        }
    }

    /**
     * The base Presenter routes this call to the two-argument onBindViewHolder, so content and the
     * click handler are rebuilt first. The checkmark is then shown in select mode, hidden
     * otherwise, and its activated state copied from selectState.
     */
    override fun onBindViewHolder(
        viewHolder: ViewHolder?,
        item: Any?,
        payloads: MutableList<Any>?
    ) {
        super.onBindViewHolder(viewHolder, item, payloads)
        val selectImg = viewHolder?.view?.findViewById<ImageView>(R.id.img_select)
        if (selectMode) {
            selectImg?.visibility = View.VISIBLE
        } else {
            selectImg?.visibility = View.GONE
        }
        if (item is MultipleHistoryItem) {
            selectImg?.isActivated = item.selectState
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

    /**
     * Replaces any earlier listener. Until one is set, clicks still toggle selection but notify no
     * one.
     */
    fun setOnSelectItemClickListener(listener: SelectItemClickListener) {
        selectItemListener = listener
    }

    interface SelectItemClickListener {
        fun onItemClick(item: MultipleHistoryItem)
    }
}
