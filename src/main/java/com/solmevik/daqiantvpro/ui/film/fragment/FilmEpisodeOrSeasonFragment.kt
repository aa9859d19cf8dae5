/*
 * The fragment keeps its state in FilmEpisodeOrSeasonViewModel and drives four leanback grids,
 * each through its own presenter and ArrayObjectAdapter. The host FilmDetailActivity pushes data
 * in through showEpisodes, showSeasons and selectEpisode. Each of these paths ends in reload or
 * render, which copy view-model state into the adapters and visibility flags. A new value on
 * bodyLiveData also triggers reload. Clicks come back through the listener interfaces: a season
 * choice goes to the view model and the activity, and an episode choice goes to the activity.
 */
package com.solmevik.daqiantvpro.ui.film.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import com.nornelix.base.base.BaseLazyMVVMFragment
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.SeasonCacheBean
import com.solmevik.daqiantvpro.bean.respon.SeasonEpisodeBean
import com.solmevik.daqiantvpro.databinding.FragmentFilmEpisodeOrSeasonBinding
import com.solmevik.daqiantvpro.ui.film.FilmDetailActivity
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.EpisodesIntervalPresenter
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.EpisodesPresenter
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.SeasonPresenter
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.VarietyShowPresenter
import com.tencent.mmkv.MMKV
import listener.EpisodeClickListener
import listener.SeasonClickListener
import listener.OnEpisodeClickListener
import listener.OnEpisodeIntervalClickListener

/**
 * The film page's seasons and episodes: a row of season tabs, the episodes 100 to a page (numbers
 * for a series, titles for a variety show) and the row of page labels ("1-100", "101-120").
 * Choosing a season opens that season (a film of its own) on the page and remembers it for the
 * series ("last_season" + the id the page was opened with); choosing an episode plays it.
 */
class FilmEpisodeOrSeasonFragment :
    BaseLazyMVVMFragment<FragmentFilmEpisodeOrSeasonBinding, FilmEpisodeOrSeasonViewModel>(),
    SeasonClickListener, OnEpisodeClickListener, EpisodeClickListener, OnEpisodeIntervalClickListener {

    /**
     * Scoped to this fragment, so the state outlives a recreated view but not the fragment itself.
     */
    override val viewModel: FilmEpisodeOrSeasonViewModel by viewModels()

    private val seasonPresenter = SeasonPresenter()
    private val episodesPresenter = EpisodesPresenter()
    private val varietyPresenter = VarietyShowPresenter()
    private val intervalPresenter = EpisodesIntervalPresenter()
    /**
     * Each adapter keeps one presenter for its whole life; render replaces only their items.
     */
    private val seasonAdapter = ArrayObjectAdapter(seasonPresenter)
    private val episodeAdapter = ArrayObjectAdapter(episodesPresenter)
    private val varietyAdapter = ArrayObjectAdapter(varietyPresenter)
    private val intervalAdapter = ArrayObjectAdapter(intervalPresenter)

    /**
     * Casts on every access: a different host activity causes ClassCastException, and
     * requireActivity throws when the fragment is detached.
     */
    private val page get() = requireActivity() as FilmDetailActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        seasonPresenter.listener = this
        episodesPresenter.setOnClickListener(this)
        varietyPresenter.listener = this
        intervalPresenter.setOnClickListener(this)
        binding.hgSeason.adapter = ItemBridgeAdapter(seasonAdapter)
        binding.rootEpisode.adapter = ItemBridgeAdapter(episodeAdapter)
        binding.rootVariety.adapter = ItemBridgeAdapter(varietyAdapter)
        binding.hgInterval.adapter = ItemBridgeAdapter(intervalAdapter)
        // Observed with viewLifecycleOwner, so observation stops when the view is destroyed; each
        // new body leads to reload.
        viewModel.bodyLiveData.observe(viewLifecycleOwner) { reload() }
    }

    /**
     * Draws whatever the view model already holds; no data is fetched here.
     */
    override fun lazyInit() = render()

    /** The episodes of [movie] (the film the page shows), with its VIP and first-look settings. */
    fun showEpisodes(movie: MovieResult.MovieBean) {
        // seasonId and minId both start as the film's own id, or -1 when it has none. The episode
        // list is copied so that later changes to the film's list do not reach the view model.
        viewModel.apply {
            currentId = movie.id
            seasonId = movie.id ?: -1L
            minId = seasonId
            movieType = movie.movieType
            memberLevel = movie.memberLevel
            lastEpisodeCount = movie.lastEpisodeCount
            serverTime = movie.serverTime
            countdownHour = movie.countdownHour
            filmWoolUser = movie.isFilmWoolUser
            episodes = ArrayList(movie.episodes.orEmpty())
        }
        reload()
    }

    fun showSeasons(seasons: List<MovieResult.SeasonBean>) {
        viewModel.seasons = seasons
        // render rather than reload, since new seasons change only the season row.
        render()
    }

    /** The episode the player switched to gets the playing mark, and its page shows. */
    fun selectEpisode(episode: MovieResult.EpisodeBean) {
        // -1 stands in for a missing id, so markSelected then clears every mark unless an
        // episode's id is -1.
        viewModel.selectedEpisodeId = episode.id ?: -1L
        // markSelected runs before render so the adapters receive the updated flags and the right
        // page.
        markSelected()
        render()
    }

    /** The episodes again: their tags (with the season's settings when they came), pages and mark. */
    private fun reload() {
        viewModel.loadEpisodes()
        // When sessionEpisodes is empty after loadEpisodes, the ranges and marks are not rebuilt.
        // render still runs so the rows reflect the empty list.
        if (viewModel.sessionEpisodes.isEmpty()) return render()
        viewModel.buildEpisodeRanges()
        markSelected()
        render()
    }

    private fun markSelected() {
        val vm = viewModel
        // Returns at once while episodePages is null.
        val pages = vm.episodePages ?: return
        // Every episode on every page is reset first, so only those whose id equals
        // selectedEpisodeId carry the mark.
        pages.forEach { page -> page.forEach { it.isSelected = it.id == vm.selectedEpisodeId } }
        // The first page containing the selected episode is shown; if no page has it, the current
        // page stays. With 100 per page, for example, the 150th episode is on page index 1.
        val index = pages.indexOfFirst { page -> page.any { it.id == vm.selectedEpisodeId } }
        if (index >= 0) showPage(index)
    }

    private fun showPage(index: Int) {
        viewModel.pagePosition = index
        viewModel.selectedPageIndex = index
        // The same index picks the highlighted label in episodeRanges during render. It must lie
        // within episodePages, or this line throws.
        viewModel.sessionEpisodes = ArrayList(viewModel.episodePages!![index])
    }

    private fun render() {
        // view is null before the view is created and after it is destroyed, so calls from the
        // activity at those times draw nothing.
        if (view == null) return
        val vm = viewModel
        // Only movie types 1 and 5 show the numbered row; any other value, including a missing
        // one, shows the titled variety row.
        val variety = vm.movieType != 1 && vm.movieType != 5
        seasonPresenter.varietyShow = variety
        // Highlights by the number of the season whose id equals seasonId, or -1 when none
        // matches.
        seasonPresenter.selectedSeason = vm.seasons?.firstOrNull { it.id == vm.seasonId }?.number ?: -1
        seasonAdapter.setItems(vm.seasons.orEmpty(), null)
        binding.hgSeason.visibility = if (vm.seasons.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.rootEpisode.visibility = if (variety) View.GONE else View.VISIBLE
        binding.rootVariety.visibility = if (variety) View.VISIBLE else View.GONE
        (if (variety) varietyAdapter else episodeAdapter).setItems(ArrayList(vm.sessionEpisodes), null)
        intervalPresenter.isVariety = variety
        // getOrElse falls back to an empty label when pagePosition is past the end of the ranges.
        intervalPresenter.selectedItem = vm.episodeRanges.getOrElse(vm.pagePosition) { "" }
        intervalAdapter.setItems(ArrayList(vm.episodeRanges), null)
        // The label row appears only with two or more pages; for example, 120 episodes give 1-100
        // and 101-120.
        binding.hgInterval.visibility = if (vm.episodeRanges.size > 1) View.VISIBLE else View.GONE
    }

    override fun onIntervalClick(label: String) {
        // The clicked label is found by equality in episodeRanges, and an unknown label does
        // nothing.
        val index = viewModel.episodeRanges.indexOf(label)
        if (index < 0) return
        showPage(index)
        render()
    }

    override fun onSeasonSelected(season: MovieResult.SeasonBean) {
        // A season without an id, or the one already shown, is ignored.
        val id = season.id ?: return
        if (id == viewModel.seasonId) return
        // The key uses the id the page was launched with (0 when the extra is absent), not the
        // chosen season's id, so every season of the series writes the same entry.
        val requested = page.intent.getLongExtra("film_id", 0L)
        MMKV.defaultMMKV().encode("last_season$requested", SeasonCacheBean(id, System.currentTimeMillis()))
        // seasonId changes before the request, so a render while it runs already highlights the
        // new tab.
        viewModel.seasonId = id
        viewModel.requestEpisodeBody(id)
        // The activity reloads its content for the chosen season, passed as a string id.
        page.viewModel.initFromIntent(page.intent, id.toString(), true)
    }

    /**
     * The numbered row and the variety row both play the clicked item; the selected argument plays
     * no part.
     */
    override fun onEpisodeClick(item: SeasonEpisodeBean, selected: SeasonEpisodeBean?) = play(item)

    override fun onEpisodeSelected(item: SeasonEpisodeBean, selected: SeasonEpisodeBean?) = play(item)

    /** The page plays the chosen episode (as the player menu does). */
    private fun play(item: SeasonEpisodeBean) {
        // The clicked item is matched by id against the activity's current film's episodes.
        // Nothing plays when there is no current film or no match.
        page.viewModel.getCurrentMovie()?.episodes?.firstOrNull { it.id == item.id }?.let { page.onEpisodeSelected(it) }
    }
}
