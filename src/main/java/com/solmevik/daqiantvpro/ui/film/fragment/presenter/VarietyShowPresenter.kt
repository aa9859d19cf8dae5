/*
 * Binds SeasonEpisodeBean items into variety-show episode cards. Each card gets its title and a
 * SELECT or NORMAL look, and its clicks pass the episode and the current selectedEpisode to
 * listener. selectedEpisode changes only as a side effect of binding: it becomes the most recently
 * bound item whose isSelected is true.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.airbnb.lottie.LottieAnimationView
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.SeasonEpisodeBean
import listener.EpisodeClickListener

class VarietyShowPresenter() :
    BasePresenter() {
    private var context: Context? = null
    var listener: EpisodeClickListener? = null
    /**
     * Remains null until a selected item is bound. Rebinding a different selected item replaces
     * it.
     */
    var selectedEpisode: SeasonEpisodeBean? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        // 加载自定义布局文件
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_film_detail_variety_show, parent, false)
        // 创建ViewHolder
        return VarietyShowPresenterViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // 绑定视图数据
        val itemViewHolder = viewHolder as VarietyShowPresenterViewHolder
        if (item is SeasonEpisodeBean) {
            // Moving focus up from any episode card goes to the season tabs, whose root has this
            // id.
            itemViewHolder.view.nextFocusUpId = R.id.season_root
            itemViewHolder.title?.text = item.title.toString()
            itemViewHolder.view.setOnClickListener {
                // selectedEpisode is read when the click happens, not when the card was bound.
                listener?.onEpisodeSelected(item, selectedEpisode)
            }
            // A null isSelected counts as not selected.
            if (item.isSelected == true) {
                selectedEpisode = item
                itemViewHolder.view.isActivated = true
                applyTextTypeface(itemViewHolder.title, FilmItemViewState.SELECT)
                itemViewHolder.playingAnimation?.visibility = View.VISIBLE
                itemViewHolder.playingAnimation?.post {
                    itemViewHolder.playingAnimation?.playAnimation()
                }
            } else {
                itemViewHolder.view.isActivated = false
                applyTextTypeface(itemViewHolder.title, FilmItemViewState.NORMAL)
                itemViewHolder.playingAnimation?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Nothing is released; each bind replaces the click listener.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}

}
