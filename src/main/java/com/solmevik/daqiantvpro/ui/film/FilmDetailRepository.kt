package com.solmevik.daqiantvpro.ui.film

import com.solmevik.daqiantvpro.bean.request.FilmStartPlayBody
import com.solmevik.daqiantvpro.bean.request.MovieVideoErrorBody
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import network.ApiClient
import network.ApiResult

/** The detail page's play calls: a trailer's play info, playback errors, the start of playback. */
class FilmDetailRepository {

    /** The play info of a film's trailer (movieId, titbitsVideoId). */
    suspend fun requestVideo(params: HashMap<String, String>): ApiResult<VideoBean> =
        ApiClient.post("film/titbit-video", params)

    suspend fun reportVideoError(body: MovieVideoErrorBody): ApiResult<Any> = ApiClient.post("film/video-error", body)

    suspend fun playFilm(body: FilmStartPlayBody): ApiResult<Any> = ApiClient.post("film/start-play", body)
}
