/*
 * Looks up the title, language and cover views of a film card once at construction, so each bind
 * fills them without searching again.
 */
package com.solmevik.daqiantvpro.ui.main.search.vertical

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R

/**
 * 热搜电影
 */
class PopularMovieViewHolder(view:View):Presenter.ViewHolder(view) {
    var  titleView:TextView ?= null
    var languageView:TextView ?=null
    var  coverView:ImageView ?= null
    init {
        titleView = view.findViewById(R.id.tv_name)
        languageView = view.findViewById(R.id.tv_language)
        coverView = view.findViewById(R.id.iv_film)
    }
}
