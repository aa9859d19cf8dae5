/*
 * After a short delay, hands a resolved play URL to the player. It builds a JZDataSource from the
 * clarity map and starts the progress timer on the main thread. When isBackPlaying is false, it
 * sets up the player in fullscreen and seeks or preloads. Otherwise it only prepares the new
 * source at seekTime. Both paths attach the selected subtitle and track to the source. At the end,
 * it records the preview flag and reports the position in seconds. It requires res to be an
 * ApiResult.Success and clarityIndex to be non-null.
 */
package com.solmevik.daqiantvpro.ui.film

import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.widgets.player.JZMediaExo
import util.Logger
import stats.PlayStatsHelper
import network.ApiResult
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun PlayVideoCoroutine(
    viewModel: FilmDetailViewModel,
    finalPlayUrl: String?,
    clarityUrlMap: LinkedHashMap<String, String>,
    vs: MovieResult.VideoBean,
    ep: MovieResult.EpisodeBean,
    isBackPlaying: Boolean,
    multiAudios: Boolean,
    res: ApiResult<VideoBean>,
    uniqueVideos: List<MovieResult.VideoBean>,
    seekTime: Long
) {
    // The 300 ms wait always comes before beforeStartPlay, and a blank URL still runs
    // beforeStartPlay before it returns.
    delay(300)
    viewModel.beforeStartPlay()
    if (finalPlayUrl.isNullOrBlank()) {
        // 无有效播放地址
        return
    }

    // 4.1 适配清晰度列表
    viewModel.setSeriesLocked(false)
    // Mutates the caller's map, storing the URL under the resolution label, or under the empty key
    // when there is no label, so the data source includes it.
    clarityUrlMap[vs.getResolutionDescription() ?: ""] = finalPlayUrl
    val title = viewModel.getEpisodeTitle(viewModel.dpPlayer.context, ep)
    val dataSource = JZDataSource(clarityUrlMap, title)
    // Throws NullPointerException when clarityIndex is null.
    dataSource.currentUrlIndex = viewModel.clarityIndex!!
    viewModel.playStartTime = System.currentTimeMillis()
    viewModel.lastPlayTimestamp = System.currentTimeMillis()

    // 4.2 设置播放器UI
    withContext(Dispatchers.Main) {
        // Only the timer start and the stop-state callback are switched to Main. The steps after
        // this block run on the caller's dispatcher.
        viewModel.startProgressTimer()
        if (!PlayStatsHelper.getInstance().isRewardShown()) {
            viewModel.onPlayerStopStateChanged(false)
        }
    }
    if (viewModel.dpPlayer.visibility != View.VISIBLE) {
        viewModel.dpPlayer.visibility = View.VISIBLE
    }

    // Throws ClassCastException if res is not an ApiResult.Success, and by that point the player
    // has already been made visible.
    res as ApiResult.Success<VideoBean>

    // 4.3 准备播放源并设置
    if (!isBackPlaying) {

        viewModel.dpPlayer.setPremiumBrands(multiAudios)

        // 4.3 字幕处理
        viewModel.setSubtitles(res.data?.videos, res.data?.subtitles)
        viewModel.setSource(source = dataSource, uniqueVideos, videoUrl = finalPlayUrl)

        // Captured before setUp, so the fullscreen check below sees the screen mode the player had
        // before this call.
        val currentScreen = viewModel.dpPlayer.screen

        // 4.4 创建 objects + subtitle
        val objects = mutableListOf<Any>()
        // When both are present, the subtitle is added before the track, so the objects array
        // holds them in that order.
        viewModel.getSelectedSubtitle()?.let { objects.add(it) }
        viewModel.getSelectedTrack()?.let { objects.add(it) }
        if (objects.isNotEmpty()) {
            dataSource.objects = objects.toTypedArray()
        }

        viewModel.dpPlayer.setUp(dataSource, Jzvd.SCREEN_FULLSCREEN, JZMediaExo::class.java)

        // The condition also passes when isResumed is null, because only an explicit false blocks
        // it.
        if (viewModel.isResumed != false && viewModel.dpPlayer.shouldShowWifiTipDialog()) {
            Jzvd.goOnPlayOnPause()
        }

        if (currentScreen != Jzvd.SCREEN_FULLSCREEN) {
            try {
                viewModel.getLoadingState().postValue(true)
                viewModel.dpPlayer.gotoFullscreen()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        Logger.info("seek===play===$seekTime===historyTime===" + viewModel.historyTime + "===isResumed==" + viewModel.isResumed)

        if (viewModel.isResumed != false) {
            viewModel.dpPlayer.seekToInAdvance = seekTime

            // If the Wi-Fi dialog is shown, favoriteLiveData is posted instead of starting
            // preloading.
            if (viewModel.dpPlayer.showWifiDialogIfNeeded()) {
                viewModel.favoriteLiveData.postValue(true)
            } else {
                viewModel.dpPlayer.startPreloading()
            }
            FilmDetailViewModel.resetStateBridge(viewModel)
        }

        if (res.data?.isPreview == true) {
            // For preview results, loadingLiveData is posted 3000 ms later through the player
            // view's handler.
            viewModel.dpPlayer.postDelayed({
                viewModel.loadingLiveData.postValue(true)
            }, 3000)
        }
    } else {
        // 处理回播
        viewModel.setSubtitles(res.data?.videos, res.data?.subtitles)
        val objects = mutableListOf<Any>()
        viewModel.getSelectedSubtitle()?.let { objects.add(it) }
        // Checked before the track is added, so the subtitle view is hidden whenever no subtitle
        // is selected, even if a track exists.
        if (objects.isEmpty()) {
            viewModel.dpPlayer.setSubtitleViewVisible(false)
        }
        viewModel.getSelectedTrack()?.let { objects.add(it) }
        if (objects.isNotEmpty()) {
            dataSource.objects = objects.toTypedArray()
        }
        Logger.log("player：source.objects == $objects")
        viewModel.setSource(dataSource, uniqueVideos, videoUrl = finalPlayUrl)
        // This path prepares the source at seekTime without calling setUp, so the fullscreen and
        // Wi-Fi steps do not run.
        viewModel.prepareSource(source = dataSource, currentPosition = seekTime)
    }

    viewModel.setPendingTrackId(vs.size)
    viewModel.playingPreview = res.data?.isPreview
    // Converts milliseconds to whole seconds by truncating, so a seekTime of 90500 reports 90.
    viewModel.reportPlayProgress((seekTime / 1000).toInt())

}
