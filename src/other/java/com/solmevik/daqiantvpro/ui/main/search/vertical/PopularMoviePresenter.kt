/*
 * Binds ranked popular-film items into a Leanback row. onCreateViewHolder inflates the shared film
 * card layout and wraps it in PopularMovieViewHolder. onBindViewHolder fills the cover and title
 * from a FilmRankBean and opens the film's detail screen on click. The context is taken from the
 * first parent seen and reused for image loading and navigation in every later bind.
 */
package com.solmevik.daqiantvpro.ui.main.search.vertical

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.nornelix.base.ext.singleClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.FilmRankBean
import com.solmevik.daqiantvpro.ui.film.FilmDetailActivity

import x7.ImageLoader

/**
 * 热搜电影
 */
class PopularMoviePresenter :Presenter(){

    private var context: Context? = null
    /**
     * Until this has run once, context stays null, so binds skip the cover and clicks do nothing.
     */
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (context == null) {
            context = parent.context
        }
        var  view = LayoutInflater.from(parent.context).inflate(R.layout.item_normal_film_view,parent,false)
        return PopularMovieViewHolder(view)

    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {

        var holder = viewHolder as PopularMovieViewHolder
        // The language label is hidden on every bind, and it is all that happens for items that
        // are not FilmRankBean.
        holder!!.languageView?.visibility = View.INVISIBLE
        if (item is FilmRankBean) {
            var data: FilmRankBean = item as FilmRankBean
            context?.let { c->
                data!!.coverVerticalImage?.let { cover->
                    holder!!.coverView?.let {im->
                        ImageLoader.loadImage(im,c,cover,0,0,220)
                    }

            }

            }

            holder!!.titleView?.setText(data.title)
            holder!!.view?.singleClick { context?.let {
                FilmDetailActivity.start(it, data.id)

            } }

        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {

    }

    companion object{
        const val TAG = "PopularMoviePresenter"
    }
}
