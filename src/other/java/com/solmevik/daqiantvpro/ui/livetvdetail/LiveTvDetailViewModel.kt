package com.solmevik.daqiantvpro.ui.livetvdetail

import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.LiveTvChannelDetailBean
import com.solmevik.daqiantvpro.bean.request.LiveTvErrorBody
import com.solmevik.daqiantvpro.ui.film.FilmRepository
import com.solmevik.daqiantvpro.ui.livetv.LiveTvApi
import helper.ActivityVisibilityChecker
import network.ApiResult
import util.AccountPrefs
import util.Logger
import util.NetworkTypeHelper
import utils.PlaybackController
import java.util.concurrent.atomic.AtomicBoolean

class LiveTvDetailViewModel : BaseViewModel() {

    val reportingFlag = AtomicBoolean(false)
    var savedErrorCode: String? = null
    var savedVideoUrl: String? = null
    var deviceModelName: String = ""
    var channelRecord: LiveTvChannelDetailBean? = null

    private val filmRepository = FilmRepository()
    private val liveTvRepository by lazy { LiveTvRepository() }
    private val liveTvApi by lazy { LiveTvApi() }

    // ─── Errors ───────────────────────────────────────────────────────────────

    fun uploadErrorReport(activity: LiveTvDetailActivity, bean: ErrorPlayBean) {
        launch({
            if (!ActivityVisibilityChecker.isActivityValid(activity)) return@launch
            // reportingFlag stays set until the last block passed to launch clears it, so an error
            // that arrives while one report is in flight is dropped, not queued.
            if (reportingFlag.get()) return@launch
            reportingFlag.set(true)

            val url       = bean.videoUrl
            val errorCode = bean.errorCode
            // The same error for the same url was already reported
            if (errorCode == savedErrorCode && url == savedVideoUrl) return@launch
            if (url.isEmpty()) return@launch

            // Looked up once and then reused; an empty result means it is fetched again on the
            // next report.
            if (deviceModelName.isEmpty()) {
                deviceModelName = AccountPrefs.getDeviceModel()
            }

            val phoneInfo = """{"netWorkType":"${NetworkTypeHelper.networkType(activity)}","phoneModel":"$deviceModelName"}"""
            // -1 marks a report with no channel loaded.
            val channelId = channelRecord?.id ?: -1L
            val userId = AccountPrefs.getUserId(activity)
            val playQuality = PlaybackController.playerId()
            // errorCode must be numeric, since toLong() throws otherwise.
            val body = LiveTvErrorBody(
                channelId  = channelId,
                errorCode  = errorCode.toLong(),
                channelName = channelRecord?.name.orEmpty(),
                phoneInfo  = phoneInfo,
                token      = AccountPrefs.getToken(activity),
                url        = url,
                userId     = userId,
                deviceModel = deviceModelName,
                playQuality = playQuality,
            )

            Logger.log("uploadLiveTvErrorReport  name:${channelRecord?.name.orEmpty()}")
            val result = filmRepository.uploadLiveTvErrorReport(body)
            if (result is ApiResult.Success) {
                // Saved only on success, so a failed upload of the same code and url can be
                // retried the next time it occurs.
                savedErrorCode = errorCode
                savedVideoUrl = url
            }
        }, {
        }, {
            reportingFlag.set(false)
        })
    }
}
