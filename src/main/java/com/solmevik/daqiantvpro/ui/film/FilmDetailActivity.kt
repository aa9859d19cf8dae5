/*
 * Runs a film's detail page, with an embedded player, a cover image and a description that can be
 * cut short with an expand label. initData resolves the film id from the intent, possibly swapping
 * it for a cached season's movie id, then asks the view model to load it and routes the view
 * model's LiveData and event-bus streams to observer lambdas that call back into this activity.
 * The player and the view model are handed to each other, and the activity to the view model,
 * before any loading starts. Back presses, key presses and toasts behave differently when the
 * player is on the full screen. Pause and resume are passed on to both the player and the view
 * model.
 */
package com.solmevik.daqiantvpro.ui.film

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import busobserver.VideoUploadErrorObserver
import com.nornelix.base.ext.singleClick
import cn.jzvd.Jzvd
import com.solmevik.daqiantvpro.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.nornelix.base.utils.LiveDataBus
import com.tencent.mmkv.MMKV
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.SeasonCacheBean
import com.solmevik.daqiantvpro.databinding.ActivityFilmDetailBinding
import com.solmevik.daqiantvpro.ui.film.fragment.FilmEpisodeOrSeasonFragment
import com.solmevik.daqiantvpro.ui.film.fragment.FilmMoreLikeThisFragment
import com.solmevik.daqiantvpro.widgets.player.DetailPlayer
import com.solmevik.daqiantvpro.widgets.textspan.IconTextSpan
import com.solmevik.daqiantvpro.widgets.textspan.IconTextSpanConfig
import common.LaunchCompletionHandler
import common.LaunchErrorHandler
import filmdetail.DetailDataLambda
import filmdetail.DetailJzVideoListener
import filmdetail.DetailLiveDataObserverLambda
import filmdetail.DetailStateLogger
import filmdetail.LoadBannersBlock
import filmdetail.LowMemoryReleaseBlock
import filmdetail.PlayButtonClickListener
import filmdetail.PlayerContainerClickListener
import imageloader.ImageLoader
import kotlinx.coroutines.launch
import observer.LambdaObserver
import playback.PlaybackActionListener
import stats.PageStatsReporter
import util.Logger

/**
 * The global-focus listener half is registered on the decor view in initData, and it only logs
 * focus moves.
 */
class FilmDetailActivity : BasePlayerMvvmActivity<ActivityFilmDetailBinding, FilmDetailViewModel>(),
    ViewTreeObserver.OnGlobalFocusChangeListener, PlaybackActionListener {
    override val viewModel: FilmDetailViewModel by viewModels()

    /**
     * Both fragment references are nullable and assigned outside this file; onEpisodeSelected uses
     * a safe call, so a null episodeFragment just skips highlighting.
     */
    var episodeFragment: FilmEpisodeOrSeasonFragment? = null
    var moreLikeThisFragment: FilmMoreLikeThisFragment? = null

    var isSeasonExpanded = false

    var isTrailerPlaying = false
    val lastPlayedTime: Long = -1L

    /**
     * Created once with this activity and attached to the player in initData.
     */
    private val jzVideoListener = DetailJzVideoListener(this)

    override fun initData() {
        super.initData()
        // Play starts with focus, so the first back press in onBackPressed leaves the page instead
        // of scrolling.
        binding.btnPlay.requestFocus()
        // The player is cast to DetailPlayer without a check, so any other player type throws
        // ClassCastException here.
        dpPlayer.let {
            (it as DetailPlayer).viewModel = viewModel
            viewModel.dpPlayer = it
        }
        Loading.setLoadingSize(false)
        dpPlayer.jzVideoListener = jzVideoListener
        viewModel.activity = this
        // Defaults to 0 when the caller passes no history time.
        viewModel.historyTime = intent.getLongExtra("history_time", 0L)
        // Defaults to 0 when the extra is absent; start writes 0 for a null id.
        var filmId = intent.getLongExtra("film_id", 0L)
        val ignore = intent.getBooleanExtra("ignore_season_cache", false)
        // The cache key is "last_season" plus the id, for example "last_season42" for id 42; a
        // missing entry, or one whose time is 30 days old or older, leaves filmId as given.
        if (!ignore) {
            // A cached season younger than 30 days replaces the requested film id
            filmId = MMKV.defaultMMKV().apply {
                enableAutoKeyExpire(0)
            }.decodeParcelable("last_season" + filmId, SeasonCacheBean::class.java)
                ?.takeIf { System.currentTimeMillis() - it.time < 2592000000L }?.movieId ?: filmId
        }
        // loadFilm gets the resolved id, which may differ from the intent's film_id; movieId is
        // stored only after the load call.
        viewModel.loadFilm(filmId)
        viewModel.movieId = filmId
        viewModel.initFromIntent(intent, filmId.toString(), false)
        // Banner loading runs inside the view model with the listed ids; errors and completion go
        // to the given handler objects.
        viewModel.launch(
            LoadBannersBlock(
                viewModel,
                arrayListOf(1031, 1063, 1019, 1092),
                null
            ),
            LaunchErrorHandler(2, null, 14),
            LaunchCompletionHandler(1, null, 17),
            false,
            false
        )
        // Upload-error events are observed with this activity as lifecycle owner, so delivery
        // follows its lifecycle.
        LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java)
            .observe(this, VideoUploadErrorObserver(viewModel, 3))
        window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener(this)
        // stateLiveData has two observers: a logger here and the activity-bound lambda with case 4
        // below.
        viewModel.stateLiveData.observe(this, LambdaObserver(DetailStateLogger.instance, 5))
        // DetailLiveDataObserverLambda is one class picked by a case number: 1 to 6 here for
        // episodes, seasons, trailers, state, toast and VIP purchase, and 0 for the add-to-list
        // click.
        viewModel.movieLiveData.observe(this, LambdaObserver(DetailDataLambda(this), 5))
        viewModel.episodesLiveData.observe(this, LambdaObserver(DetailLiveDataObserverLambda(this, 1), 5))
        viewModel.seasonLiveData.observe(this, LambdaObserver(DetailLiveDataObserverLambda(this, 2), 5))
        viewModel.trailerLiveData.observe(this, LambdaObserver(DetailLiveDataObserverLambda(this, 3), 5))
        viewModel.stateLiveData.observe(this, LambdaObserver(DetailLiveDataObserverLambda(this, 4), 5))
        viewModel.getToastInfo().observe(this, LambdaObserver(DetailLiveDataObserverLambda(this, 5), 5))
        LiveDataBus.instance.get("vip_purchase")
            .observe(this, LambdaObserver(DetailLiveDataObserverLambda(this, 6), 5))

        // Each button goes through singleClick rather than a plain click listener.
        binding.btnPlay.singleClick(PlayButtonClickListener(this)::onClick)
        binding.playerContainer.singleClick(PlayerContainerClickListener(this)::onClick)
        binding.btnAddList.singleClick(DetailLiveDataObserverLambda(this, 0)::onClick)
        PageStatsReporter.report(0)
    }

    /**
     * Finds the episode by equality in the current movie's episode list; an episode not found
     * (index -1) is ignored. If there is no current movie or no list, index is null and the method
     * still goes on, passing null as the target index.
     */
    fun onEpisodeSelected(episodeBean: MovieResult.EpisodeBean) {
        val currentEpisodes = viewModel.getCurrentMovie()?.episodes
        val index = if (currentEpisodes != null) {
            currentEpisodes.indexOf(episodeBean)
        } else {
            null
        }
        if (index == -1) {
            return
        }
        dpPlayer.recordPlaybackAction(
            "episode_change",
            "source" to "player_menu",
            "target_episode_id" to episodeBean.id,
            "target_index" to index
        )
        Logger.log("resetWatchHistoryTime====click=next==111")
        // onNextEpisode runs before changeEpisode switches to the chosen index.
        viewModel.onNextEpisode()
        viewModel.changeEpisode(index)
        episodeFragment?.selectEpisode(episodeBean)
    }

    override fun onBackPressed() {
        Logger.log("FilmDetailActivity", "------onBackPressed")
        // On the full screen, back goes straight to the default handling. Otherwise the first press
        // scrolls to the top and refocuses Play, and only a press while Play already has focus
        // leaves the page.
        if (dpPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
            super.onBackPressed()
        } else if (!binding.btnPlay.isFocused) {
            binding.nestedScrollView.scrollTo(0, 0)
            binding.btnPlay.requestFocus()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only logs the old and new focused views.
     */
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        Logger.log("FilmDetailActivity", "onGlobalFocusChanged------- $oldFocus}  $newFocus")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // On the full screen, keys go to the player instead of the activity.
        return if (dpPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
            dpPlayer.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onLowMemoryRelease(times: Long, availableMemory: Long) {
        super.onLowMemoryRelease(times, availableMemory)
        // The release work runs on lifecycleScope, so it is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch(block = LowMemoryReleaseBlock(times, availableMemory, this, null))
    }

    override fun onPause() {
        super.onPause()
        dpPlayer.recordPlaybackAction("page_pause", "origin" to "lifecycle")
        // isResumed is set before pauseWatchTimeTracking so it sees the new page state.
        viewModel.isResumed = false
        viewModel.pauseWatchTimeTracking()
        dpPlayer.onPause()
    }

    override fun onResume() {
        super.onResume()
        dpPlayer.recordPlaybackAction("page_resume", "origin" to "lifecycle")
        // The player resumes first, then isResumed is set to true before the view model's tracking
        // call, mirroring onPause.
        dpPlayer.onResume()
        viewModel.isResumed = true
        viewModel.pauseWatchTimeTracking()
    }


    /**
     * Leaves the player's own view and returns focus to the detail page. What happens to playback
     * depends on viewModel.ignoreProgress.
     */
    fun onBackClicked() {
        dpPlayer.recordPlaybackAction("back", "target" to "detail_page")
        Logger.log("backClick " + dpPlayer.screen + "===isTrailer==" + viewModel.ignoreProgress)
        dpPlayer.clickBack()
        // With ignoreProgress set, the player is only muted; the else branch reports progress,
        // stops the timer, releases playback and resets the speed to 1.0x.
        if (viewModel.ignoreProgress) {
            dpPlayer.setSystemMute(true)
        } else {
            // 重置播放器
            viewModel.reportPlayProgress((dpPlayer.currentPositionWhenPlaying / 1000).toInt())
            viewModel.stopTimer()
            viewModel.releasePlayback()
            dpPlayer.setSpeed(1f, "1.0x")
            dpPlayer.setSpeedView("", true)
            // True when there is no current movie or its titbits are null or empty. The cover is
            // then shown with the player hidden and Jzvd.goOnPlayOnPause is called; otherwise the
            // player stays visible and playTrailer starts from 0.
            val isShowCover = viewModel.getCurrentMovie()?.titbits.isNullOrEmpty()
            updateCoverAndPlayer(isShowCover)
            if (isShowCover) {
                Jzvd.goOnPlayOnPause()
            } else {
                viewModel.playTrailer(0L, true)
            }
        }
        (dpPlayer as? DetailPlayer)?.setTrailerView()
        // The page always ends with Play focused and the bottom bar hidden, whichever branch ran.
        binding.btnPlay.requestFocus()
        binding.flBottom.visibility = View.GONE
        dpPlayer.hideToast()
    }

    fun showPlayToast(
        toastText: SpannableStringBuilder,
        duration: Long,
        isShowBtn: Boolean,
    ) {
        // A toast requested off the full screen is dropped.
        if (dpPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
            dpPlayer.playToast(toastText, duration, isShowBtn)
        }
    }

    /**
     * Prefers the horizontal cover and falls back to the vertical one; with neither, the cover
     * view is still made visible but no image is loaded.
     */
    fun updateCoverAndPlayer(isShowCover: Boolean) {
        val coverText =
            viewModel.getCurrentMovie()?.coverHorizontalImage ?: viewModel.getCurrentMovie()?.coverVerticalImage
        binding.sdvDetailCover.visibility = View.VISIBLE
        if (coverText != null) {
            ImageLoader.loadImage(
                binding.sdvDetailCover,
                this,
                coverText,
                R.drawable.ic_player_default,
                1530,
                16
            )
        }
        // The player is made INVISIBLE rather than GONE, so it keeps its layout space while the
        // cover shows.
        if (isShowCover) {
            if (dpPlayer.visibility != View.INVISIBLE) {
                dpPlayer.visibility = View.INVISIBLE
            }
        } else {
            if (dpPlayer.visibility != View.VISIBLE) {
                dpPlayer.visibility = View.VISIBLE
            }
        }
    }

    /**
     * desShow picks the label's style: true gives a black background, white text and the select
     * icon after the text, while false gives a white background, dark text and the unselect icon
     * before it. Both branches cut the text the same way.
     */
    fun updateDescriptionExpand(desShow: Boolean) {
        if (desShow) {
            val count = binding.tvDetailDes.run {
                // Reads the ellipsis count of the last laid-out line; layout is used directly, so
                // the text view must already be laid out.
                layout.getEllipsisCount(layout.lineCount - 1)
            }
            if (count > 0) {
                // Keeps the visible length minus the ellipsized count minus 10, for example 300
                // characters with 120 ellipsized keeps the first 170, then appends "..." and the
                // expand label.
                val showLength = binding.tvDetailDes.length() - count - 10
                val showText = binding.tvDetailDes.text.subSequence(0,
                    if (showLength <= 0) 0 else showLength).toString() + "..." + getString(
                    R.string.detail_film_expand
                )
                val showBtn = getString(R.string.detail_film_expand)
                binding.tvDetailDes.text = SpannableStringBuilder(showText).also {
                    it.setSpan(
                        IconTextSpan(
                            this,
                            IconTextSpanConfig().apply {
                                this.text = showBtn
                                bgColor = R.color.black
                                alpha = 24f

                                iconEnd = true
                                iconRes = R.drawable.ic_select_angle
                                textColor = R.color.white
                                paddingSpace = 5f
                                paddingStart = 10f
                                paddingEnd = 10f
                                iconPadding = 2f
                                iconTextPadding = 2f
                            }
                        ),
                        showText.length - 5,
                        showText.length,
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                // With no ellipsis in expand mode the description stops taking focus; the other
                // branch never changes focusability.
                binding.tvDetailDes.isFocusable = false
            }
        } else {
            val count = binding.tvDetailDes.run {
                layout.getEllipsisCount(layout.lineCount - 1)
            }
            if (count > 0) {
                val showLength = binding.tvDetailDes.length() - count - 10
                val showText = binding.tvDetailDes.text.subSequence(0,
                    if (showLength <= 0) 0 else showLength).toString() + "..." + getString(
                    R.string.detail_film_expand
                )
                val showBtn = getString(R.string.detail_film_expand)
                binding.tvDetailDes.text = SpannableStringBuilder(showText).also {
                    it.setSpan(
                        IconTextSpan(
                            this,
                            IconTextSpanConfig().apply {
                                this.text = showBtn
                                bgColor = R.color.white
                                alpha = 24f
                                iconRes = R.drawable.ic_un_select_angle
                                textColor = R.color.ff212329
                                paddingSpace = 5f
                                paddingStart = 10f
                                paddingEnd = 10f
                                iconPadding = 2f
                                iconTextPadding = 2f
                                iconEnd = false
                            }
                        ),
                        showText.length - 5,
                        showText.length,
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    companion object {
        const val NO_FLAG: Int = 0

        /** Opens the detail page of the film [filmId]. */
        @JvmStatic
        fun start(context: Context?, filmId: Long?) {
            // A null context returns without starting anything.
            context ?: return
            context.startActivity(Intent(context, FilmDetailActivity::class.java).putExtra("film_id", filmId ?: 0L))
        }

        @JvmStatic
        fun showPlayToastDefault(
            owner: FilmDetailActivity,
            text: SpannableStringBuilder,
            flag: Int,
        ) {
            // Bit 2 of flag selects 4000 ms, otherwise 6000 ms, so flag 3 gives 4000 while NO_FLAG
            // or 1 gives 6000; the button is always shown, and showPlayToast still drops the toast
            // off the full screen.
            owner.showPlayToast(
                text,
                if ((flag and 2) != 0) 4000L else 6000L,
                true
            )
        }
    }
}
