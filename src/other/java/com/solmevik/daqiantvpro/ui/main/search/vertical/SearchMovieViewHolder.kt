/*
 * Caches the language, name and film image views of a Leanback search item for a presenter to
 * bind; each stays null if the layout lacks its id.
 */
package com.solmevik.daqiantvpro.ui.main.search.vertical

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R

class SearchMovieViewHolder(view: View) : Presenter.ViewHolder(view) {

    var languageText: TextView? = view.findViewById(R.id.tv_language)
    var nameText: TextView? = view.findViewById(R.id.tv_name)
    var filmImage: ImageView? =view.findViewById(R.id.iv_film)
}
