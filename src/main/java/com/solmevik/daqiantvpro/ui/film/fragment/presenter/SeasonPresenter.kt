/*
 * Binds MovieResult.SeasonBean items into season tabs. Each tab shows its description and passes
 * clicks to listener. A tab is marked selected when its number equals selectedSeason, and its
 * focus-down target depends on varietyShow. The caller sets both fields, and changes reach only
 * tabs bound afterwards.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.airbnb.lottie.LottieAnimationView
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import listener.SeasonClickListener

class SeasonPresenter : BasePresenter() {

    private var context: Context? = null
    var listener: SeasonClickListener? = null
    var varietyShow: Boolean = false
    /**
     * With -1, no tab shows as selected unless a season's number is itself -1.
     */
    var selectedSeason: Long = -1

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        // 加载自定义布局文件
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_film_detail_season, parent, false)
        // 创建ViewHolder
        return SeasonViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val seasonHolder = viewHolder as SeasonViewHolder
        // Focus moves down to the variety row or the episode row, depending on which one the
        // detail page shows.
        if (varietyShow) {
            seasonHolder.view.nextFocusDownId = R.id.root_variety
        } else {
            seasonHolder.view.nextFocusDownId = R.id.root_episode
        }
        if (item is MovieResult.SeasonBean) {
            seasonHolder.descriptionView?.text = item.description
            seasonHolder.view.setOnClickListener {
                listener?.onSeasonSelected(item)
            }
            // A selected tab is activated, gets the SELECT typeface and shows the playing
            // animation, which is started through post rather than during the bind itself.
            if (item.number == selectedSeason) {
                seasonHolder.rootView?.isActivated = true
                seasonHolder.descriptionView?.isActivated = true
                applyTextTypeface(seasonHolder.descriptionView, FilmItemViewState.SELECT)
                seasonHolder.playingView?.visibility = View.VISIBLE
                // start
                seasonHolder.playingView?.post {
                    seasonHolder.playingView?.playAnimation()
                }

            } else {
                seasonHolder.rootView?.isActivated = false
                seasonHolder.descriptionView?.isActivated = false
                applyTextTypeface(seasonHolder.descriptionView, FilmItemViewState.NORMAL)
                seasonHolder.playingView?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Nothing is released here; the click listener stays until the next bind replaces it.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
