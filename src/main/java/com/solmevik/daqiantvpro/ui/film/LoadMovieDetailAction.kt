/*
 * Fetches one movie's details and routes the outcome into a FilmDetailViewModel. On success the
 * detail passes through the view model's update, show and set bridges, then the stored movie is
 * posted to movieLiveData and the login prompt step runs. On failure the error is logged and its
 * message is posted to toastStr.
 */
package com.solmevik.daqiantvpro.ui.film

import util.AccountPrefs
import util.Logger
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import network.ApiResult

internal class LoadMovieDetailAction(
    private val movieId: String,
    private val model: FilmDetailViewModel,
    private val isChangeSeason: Boolean
) {
    suspend operator fun invoke() {
        val map = hashMapOf<String, String>().apply {
            put("clientType", "1")
            put("movieId", movieId)
            put("packageName", AccountPrefs.getPackageName(DqApplication.getAppContext()))
        }
        when (val result = FilmDetailViewModel.getPlaybackControllerBridge(model).fetchMovieDetail(map)) {
            is ApiResult.Success -> {
                // A Success whose data is null does nothing: no post and no login prompt.
                result.data?.let { detail ->
                    FilmDetailViewModel.updateMovieBridge(model, detail)
                    FilmDetailViewModel.showMovieBridge(model, detail)
                    FilmDetailViewModel.setMovieBridge(model, detail)
                    // Reads the movie back through getMovieBridge after setMovieBridge, pairing it
                    // with isChangeSeason; postValue allows calling off the main thread.
                    model.movieLiveData.postValue(Pair(isChangeSeason, FilmDetailViewModel.getMovieBridge(model)))
                    FilmDetailViewModel.showLoginPrompt(model)
                }
            }

            is ApiResult.Failure -> {
                Logger.log("loadProjectTree: ResState.===${result.exception}")
                model.toastStr.postValue(result.exception.msg)
            }
        }
    }
}
