package com.solmevik.daqiantvpro.ui.film

import com.solmevik.daqiantvpro.bean.request.LiveTvErrorBody
import com.solmevik.daqiantvpro.bean.request.MovieIdBody
import com.solmevik.daqiantvpro.bean.request.SaveWatchHistoryBody
import com.solmevik.daqiantvpro.bean.request.VideoBody
import com.solmevik.daqiantvpro.bean.respon.FilmUserStateBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.SeasonEpisodeBodyBean
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import network.ApiClient
import network.ApiResult

/** The video service's film and playback calls: detail, play info, seasons, related films, history, errors. */
class FilmRepository {

    suspend fun uploadLiveTvErrorReport(body: LiveTvErrorBody): ApiResult<Any?> =
        ApiClient.post("live/error-report", body)

    suspend fun fetchMovieDetail(params: HashMap<String, String>): ApiResult<MovieResult.MovieBean> =
        ApiClient.post("film/detail", params)

    /** A guest's play info of an episode. */
    suspend fun getVideoInfo(params: HashMap<String, String>): ApiResult<VideoBean> =
        ApiClient.post("film/video-info", params)

    /** A signed-in user's play info of an episode. */
    suspend fun requestVideo(body: VideoBody): ApiResult<VideoBean> = ApiClient.post("film/video", body)

    suspend fun reportHistory(data: SaveWatchHistoryBody): ApiResult<Any> = ApiClient.post("film/history/save", data)

    suspend fun reportMovie(data: MovieIdBody): ApiResult<Any> = ApiClient.post("film/report-movie", data)

    suspend fun getSeasonEpisodes(token: String, movieId: String, user: String): ApiResult<SeasonEpisodeBodyBean> =
        ApiClient.post("film/season-episodes", mapOf("token" to token, "movieId" to movieId, "user" to user))

    suspend fun getMoreLikeFilms(movieId: Long): ApiResult<List<MovieResult.MovieBean>> =
        ApiClient.post("film/more-like", mapOf("movieId" to movieId))

    /** The signed-in user's state of a film (whether it is in My List). */
    suspend fun fetchUserState(movieId: Long): ApiResult<FilmUserStateBean> =
        ApiClient.post("film/user-state", mapOf("movieId" to movieId))
}
