/*
 * Binds plain String labels into item_episode_iterval rows. The row whose label equals
 * selectedItem is marked activated and bold, and clicks hand the label to the registered listener.
 * The presenter reads selectedItem and isVariety only inside onBindViewHolder, so changing them
 * affects only rows bound afterwards.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R

import listener.OnEpisodeIntervalClickListener

class EpisodesIntervalPresenter : BasePresenter() {
    private var context: Context? = null

    private var callback: OnEpisodeIntervalClickListener? = null

    fun getOnClickListener(): OnEpisodeIntervalClickListener? = callback

    fun setOnClickListener(callback: OnEpisodeIntervalClickListener?) {
        this.callback = callback
    }

    /**
     * Compared to each bound label with String equality. The matching row becomes activated and
     * bold.
     */
    var selectedItem = ""

    /**
     * Picks the up-navigation target: true sends focus to root_variety, false to root_episode.
     */
    var isVariety = false

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        if (null == context) {
            context = parent.context
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_iterval, parent, false)
        return EpisodesIntervalViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        val holder = viewHolder as EpisodesIntervalViewHolder
        // Items that are not Strings leave the holder untouched, so a recycled row keeps its
        // previous text and state.
        if (item is String) {
            if (isVariety) {
                holder.view.nextFocusUpId = R.id.root_variety
            } else {
                holder.view.nextFocusUpId = R.id.root_episode
            }
            holder.seasonTitle?.text = item
            // The callback field is read when the click happens, not at bind time, so a later
            // setOnClickListener also applies to rows already on screen.
            holder.view.setOnClickListener {
                callback?.onIntervalClick(item)
            }

            if (item == selectedItem) {
                holder.view.isActivated = true
                applyTextTypeface(holder.seasonTitle, FilmItemViewState.SELECT)
            } else {
                holder.view.isActivated = false
                applyTextTypeface(holder.seasonTitle, FilmItemViewState.NORMAL)
            }
        }
    }



    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {

    }

}
