package filmdetail

import android.view.KeyEvent
import android.view.View
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.ui.film.FilmDetailActivity
import com.solmevik.daqiantvpro.ui.film.FilmDetailViewModel
import com.solmevik.daqiantvpro.ui.film.fragment.FilmEpisodeOrSeasonFragment
import com.solmevik.daqiantvpro.ui.film.fragment.FilmMoreLikeThisFragment
import com.solmevik.daqiantvpro.widgets.player.JzVideoListener
import kotlinx.coroutines.CoroutineScope
import util.Logger

/** The film detail page's callbacks (the page's lambdas, one class per kind). */

/** A loaded film (Pair(season change, film)): title, description and its "more like this". */
class DetailDataLambda(private val activity: FilmDetailActivity) : (Pair<Boolean, MovieResult.MovieBean>) -> Unit {
    override fun invoke(data: Pair<Boolean, MovieResult.MovieBean>) = with(activity) {
        val movie = data.second
        // another season is another film: its episodes start unchosen
        if (data.first) viewModel.selectedEpisode = EpisodeSelectedData(-1, 0L, 0)
        binding.tvDetailTitle.text = movie.title
        binding.tvDetailDes.text = movie.description
        binding.tvDetailDes.post { if (binding.tvDetailDes.layout != null) updateDescriptionExpand(true) }
        val fragment = moreLikeThisFragment ?: FilmMoreLikeThisFragment().also {
            moreLikeThisFragment = it
            supportFragmentManager.beginTransaction().replace(R.id.fl_more_like, it).commitNow()
        }
        fragment.showFilm(movie.id ?: 0L)
    }
}

/**
 * The page's view-model observers and its My List button, by [index]: 0 the button (a guest is
 * asked to sign in), 1 the
 * episodes, 2 the seasons, 3 the trailers, 4 the My List state, 5 a toast on the player, 6 a VIP
 * purchase.
 */
class DetailLiveDataObserverLambda(private val activity: FilmDetailActivity, private val index: Int) :
    (Any?) -> Unit, View.OnClickListener {

    override fun onClick(v: View) = invoke(v)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) = with(activity) {
        when (index) {
            0 -> if (viewModel.isLogin()) {
                viewModel.onSubscribeClick(this)
            } else {
                viewModel.toastStr.postValue(getString(R.string.detail_sign_in_for_list))
            }
            1 -> {
                val episodes = value as ArrayList<MovieResult.EpisodeBean>
                val movie = viewModel.getCurrentMovie() ?: return
                if (episodes.size > 1 || !movie.seasons.isNullOrEmpty()) {
                    binding.flEpisode.visibility = View.VISIBLE
                    episodeFragment().showEpisodes(movie)
                } else {
                    binding.flEpisode.visibility = View.GONE
                }
            }
            2 -> {
                val seasons = value as List<MovieResult.SeasonBean>
                if (seasons.isNotEmpty()) episodeFragment().showSeasons(seasons)
            }
            3 -> {
                val titbits = value as List<*>
                isTrailerPlaying = titbits.isNotEmpty()
                updateCoverAndPlayer(titbits.isEmpty())
                if (titbits.isNotEmpty()) viewModel.playTrailer(0L, false)
            }
            4 -> {
                val state = value as FilmDetailViewModel.LibraryData
                binding.btnAddList.isActivated = state.isAdded
                binding.btnAddList.setText(if (state.isAdded) R.string.detail_in_my_list else R.string.detail_add_my_list)
            }
            5 -> (value as FilmDetailViewModel.PlayerToastInfo?)?.let { showPlayToast(it.text, it.time, true) }
            6 -> {
                viewModel.clearVideoResultCache()
                viewModel.initFromIntent(intent, viewModel.movieId.toString(), false)
            }
        }
    }

    private fun FilmDetailActivity.episodeFragment(): FilmEpisodeOrSeasonFragment =
        episodeFragment ?: FilmEpisodeOrSeasonFragment().also {
            episodeFragment = it
            supportFragmentManager.beginTransaction().replace(R.id.fl_episode, it).commitNow()
        }
}

/** Logs the My List state the view model posts. */
class DetailStateLogger private constructor() : (Any?) -> Unit {
    override fun invoke(state: Any?) {
        Logger.log("FilmDetailActivity", "library state $state")
    }

    companion object {
        val instance = DetailStateLogger()
    }
}

/** Play: the film, or the series' current episode, full screen from its resume point. */
class PlayButtonClickListener(private val activity: FilmDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val viewModel = activity.viewModel
        if (viewModel.getCurrentMovie() == null) return
        viewModel.playEpisode(viewModel.getSelectedEpisodeIndex().coerceAtLeast(0), 0L, false, false)
    }
}

/** The page's player (the trailer or the cover) plays the film as Play does. */
class PlayerContainerClickListener(private val activity: FilmDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) = PlayButtonClickListener(activity).onClick(v)
}

/**
 * What the page's player tells it: back in full screen goes through the page's back, playing and
 * pausing count watch time, progress is reported, and a finished episode is followed by the next.
 */
class DetailJzVideoListener(private val activity: FilmDetailActivity) : JzVideoListener {

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        activity.onBackClicked()
        return true
    }

    override fun onStateChanged(state: Int) {
        val viewModel = activity.viewModel
        when (state) {
            Jzvd.STATE_PLAYING -> viewModel.onPlayerStopStateChanged(false)
            Jzvd.STATE_PAUSE -> viewModel.onPlayerStopStateChanged(true)
            Jzvd.STATE_AUTO_COMPLETE -> if (!viewModel.ignoreProgress) viewModel.playNextEpisode()
        }
    }

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        activity.viewModel.onProgressChanged(progress, activity)
    }
}

/** The page's share of a low-memory report: Glide's memory cache is emptied. */
class LowMemoryReleaseBlock(
    private val times: Long,
    private val availableMemory: Long,
    private val activity: FilmDetailActivity,
    private val continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Glide.get(activity).clearMemory()
    }
}

/** The banners of the page's ad locations [ids]; the first becomes the page's banner. */
class LoadBannersBlock(
    private val viewModel: FilmDetailViewModel,
    private val ids: List<Int>,
    private val continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setBanner(viewModel.requestBanners(ids).getResponseDataOrNull()?.firstOrNull())
    }
}
