/*
 * Starts or swaps playback of a titbit clip on the view model's player. Without reuseSource it
 * locks the series, posts true to favoriteLiveData and, off full screen, sets up a fresh
 * normal-screen source. With reuseSource it either builds a source on the current screen, seeking
 * to position, or edits the existing data source in place. Every path ends by hiding the subtitle
 * view.
 */
package com.solmevik.daqiantvpro.ui.film

import cn.jzvd.Jzvd
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.widgets.player.JZMediaExo

internal class PlayVideoAction(
    private val reuseSource: Boolean,
    private val model: FilmDetailViewModel,
    private val url: String,
    private val titbit: MovieResult.TitbitBean,
    private val position: Long
) {
    suspend operator fun invoke() {
        if (!reuseSource) {
            model.setSeriesLocked(true)
            model.favoriteLiveData.postValue(true)
            // On the full screen, no source is set up here; only the subtitle view is hidden.
            if (model.dpPlayer.screen != Jzvd.SCREEN_FULLSCREEN) {
                model.dpPlayer.setUp(
                    url,
                    FilmDetailViewModel.getTitbitTitleBridge(model, titbit),
                    Jzvd.SCREEN_NORMAL,
                    JZMediaExo::class.java
                )
                model.setPendingTrackId(null)
                model.playingPreview = null
                // A null isResumed counts as on; only an explicit false skips playback.
                if (model.isResumed != false) {
                    // startVideo runs only when showWifiDialogIfNeeded returns false.
                    if (!model.dpPlayer.showWifiDialogIfNeeded()) {
                        model.dpPlayer.startVideo()
                    }
                    FilmDetailViewModel.resetStateBridge(model)
                }
            }
        } else {
            val jzDataSource = model.dpPlayer.jzDataSource
            if (jzDataSource == null) {
                model.dpPlayer.setUp(
                    url,
                    FilmDetailViewModel.getTitbitTitleBridge(model, titbit),
                    model.dpPlayer.screen,
                    JZMediaExo::class.java
                )
                // The stored position is set before startVideo, so playback can begin there.
                model.dpPlayer.seekToInAdvance = position
                if (model.isResumed != false) {
                    model.dpPlayer.startVideo()
                    FilmDetailViewModel.resetStateBridge(model)
                }
            } else {
                jzDataSource.title = FilmDetailViewModel.getTitbitTitleBridge(model, titbit)
                // Replaces the URL under the current key, keeping the selected entry but pointing
                // it at the new clip.
                jzDataSource.urlsMap[jzDataSource.currentKey] = url
                FilmDetailViewModel.prepareSourceDefault(model, jzDataSource, position)
            }
            // Runs on both reuse paths, even when isResumed is false.
            model.setPendingTrackId(null)
            model.playingPreview = null
        }
        model.dpPlayer.setSubtitleViewVisible(false)
    }
}
