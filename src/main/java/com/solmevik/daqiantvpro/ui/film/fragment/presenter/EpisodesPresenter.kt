/*
 * Binds SeasonEpisodeBean items into episode cells. Each cell gets its number text, a VIP or
 * first-look tag, and a playing animation when the bean is the selected one. A click reports the
 * clicked bean together with selectedBean, and gaining focus notifies mFocusChangeListener.
 * selectedBean is set as a side effect of binding a bean whose isSelected is true.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.SeasonEpisodeBean

import listener.OnEpisodeClickListener
import listener.OnEpisodeFocusListener

class EpisodesPresenter : BasePresenter() {
    private var context: Context? = null

    /**
     * Never cleared in this class. It holds the last bound bean with isSelected true, and stays
     * null if no such bean has been bound yet.
     */
    var selectedBean: SeasonEpisodeBean? = null

    private var clickListener: OnEpisodeClickListener? = null

    var mFocusChangeListener: OnEpisodeFocusListener? = null
        set(value) {
            field = value
        }

    fun getOnClickListener(): OnEpisodeClickListener? = clickListener

    fun setOnClickListener(clickListener: OnEpisodeClickListener?) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        if (context == null) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_film_detail_episode, parent, false)
        return EpisodesViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        val holder = viewHolder as EpisodesViewHolder
        if (item is SeasonEpisodeBean) {
            // Pressing up from any episode cell moves focus to season_root.
            holder.view.nextFocusUpId = R.id.season_root
            holder.titleText?.text = "${item.number}"
            // selectedBean is read at click time. For example, if episode 3 was bound as selected
            // and episode 5 is clicked, the listener receives (episode 5, episode 3).
            holder.view.setOnClickListener {
                clickListener?.onEpisodeClick(item, selectedBean)
            }
            // The view's selected flag follows focus both ways, but the listener hears only about
            // focus gained.
            holder.view?.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        mFocusChangeListener?.onEpisodeFocus(item)
                    }
                    v.isSelected = hasFocus
                }
            val bean = item
            // VIP is checked first, so a bean that is both VIP and first-look shows only the VIP
            // tag.
            if (bean.isVip) {
                holder.vipTag?.visibility = View.VISIBLE
                holder.vipTag?.setBackgroundResource(R.drawable.ic_user_name_premium_vip)
            } else {
                if (bean.isFirstLook) {
                    holder.vipTag?.visibility = View.VISIBLE
                    holder.vipTag?.setBackgroundResource(R.drawable.ic_premium_first_tag)
                } else {
                    holder.vipTag?.visibility = View.GONE
                }
            }

            // Compared with true, so a null or false value both count as not selected.
            if (bean.isSelected == true) {
                selectedBean = bean
                holder.view.isActivated = true
                applyTextTypeface(holder.titleText, FilmItemViewState.SELECT)
                holder.playingAnimation?.visibility = View.VISIBLE
                // start the "playing" animation once the view is laid out
                holder.playingAnimation?.post {
                    holder.playingAnimation?.playAnimation()
                }
            } else {
                holder.view.isActivated = false
                applyTextTypeface(holder.titleText, FilmItemViewState.NORMAL)
                // INVISIBLE rather than GONE keeps the animation's space, so the cell keeps the
                // same layout whether or not it is playing.
                holder.playingAnimation?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {

    }


}
