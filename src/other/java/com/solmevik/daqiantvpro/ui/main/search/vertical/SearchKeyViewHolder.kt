/*
 * Resolves the keyword text view and its enclosing ConstraintLayout once per chip view, for
 * SearchKeyPresenter to fill and tag on each bind.
 */
package com.solmevik.daqiantvpro.ui.main.search.vertical

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R

/**
 * 搜索关键字
 */
class SearchKeyViewHolder(view:View):Presenter.ViewHolder(view) {
    var  keyView:TextView ?= null
    var  parentLayout: ConstraintLayout ?= null
    init {
        keyView = view.findViewById(R.id.search_key)
        parentLayout = view.findViewById(R.id.search_key_parent)
    }
}
