package com.solmevik.daqiantvpro.ui.film.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import com.nornelix.base.base.BaseLazyMVVMFragment
import com.solmevik.daqiantvpro.databinding.FragmentFilmMoreLikeThisBinding
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.FilmMoreLikePresenter

/** The film page's "more like this": cards of the films the service relates to this one. */
class FilmMoreLikeThisFragment : BaseLazyMVVMFragment<FragmentFilmMoreLikeThisBinding, FilmMoreLikeFilmViewModel>() {

    override val viewModel: FilmMoreLikeFilmViewModel by viewModels()

    private val adapter = ArrayObjectAdapter(FilmMoreLikePresenter())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.hgMoreLike.adapter = ItemBridgeAdapter(adapter)
        viewModel.moreLikeFilms.observe(viewLifecycleOwner) { adapter.setItems(it, null) }
    }

    override fun lazyInit() {}

    /** The films related to [movieId]; the row is asked for again only when the film changes. */
    fun showFilm(movieId: Long) {
        if (movieId == viewModel.movieId) return
        viewModel.movieId = movieId
        viewModel.loadMoreLikeFilms()
    }
}
