package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R

/**
 * Views are looked up once per inflated card. Each field is null if the layout lacks that id.
 */
class FilmMoreLikeViewHolder(view: View) : Presenter.ViewHolder(view) {
    var posterView: ImageView? = view.findViewById(R.id.iv_film)
    var languageView: TextView? = view.findViewById(R.id.tv_language)
    var nameView: TextView? = view.findViewById(R.id.tv_name)

    /** The film whose countdown this card shows, while it shows one. */
    var countdownId: Long? = null
}
