package com.solmevik.daqiantvpro.ui.film

import com.solmevik.daqiantvpro.bean.request.LiveTvErrorBody
import network.ApiClient
import network.ApiResult

/** The video service's playback calls. */
class FilmRepository {

    suspend fun uploadLiveTvErrorReport(body: LiveTvErrorBody): ApiResult<Any?> =
        ApiClient.post("live/error-report", body)
}
