/*
 * Posts the given body to film/report-data through ApiClient and returns its ApiResult unchanged,
 * suspending until the call completes.
 */
package com.solmevik.daqiantvpro.ui.film

import com.solmevik.daqiantvpro.bean.request.ReportFilmDataBody
import network.ApiClient
import network.ApiResult

/** Reports that a film was opened. */
class FilmReportRepository {

    suspend fun reportFilmData(body: ReportFilmDataBody): ApiResult<Any> = ApiClient.post("film/report-data", body)
}
