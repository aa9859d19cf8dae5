/*
 * Loads one match's schedule and its play sources for a live sports screen, and reports playback
 * errors to the server. loadSchedule chooses the anonymous or logged-in detail request and builds
 * it from the matchId and matchType fields. It caches the response in schedule and playInfos and
 * posts it to scheduleLiveData. loadPlayInfos refreshes only the sources. observeUploadErrors ties
 * an event-bus channel to the activity and passes each error event to onUploadError, which sends
 * at most one report at a time.
 */
package com.solmevik.daqiantvpro.ui.footballdetail

import android.content.Context
import androidx.annotation.OptIn
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import util.AccountPrefs
import util.Logger
import util.NetworkTypeHelper
import com.nornelix.base.base.BaseViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.request.SportReportBody
import com.solmevik.daqiantvpro.bean.respon.PlayInfo
import com.solmevik.daqiantvpro.bean.respon.ScheduleBean
import com.solmevik.daqiantvpro.ui.cricketdetail.CricketDetailRepository
import api.ApiResult
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

class SportLiveTVViewModel : BaseViewModel() {

    /**
     * Sent as a request parameter by loadSchedule and included in every error report, together
     * with matchId.
     */
    var matchType = 0

    /**
     * Copied from the loaded schedule's status, falling back to 0 when the status is null.
     */
    var matchStatus = 0

    var matchId = 0L

    val scheduleRepository by lazy { ScheduleRepository() }
    var scheduleLiveData = MutableLiveData<ScheduleBean>()
    var playInfoLiveData = MutableLiveData<List<PlayInfo>>()

    /**
     * Stops overlapping schedule loads: a call made while one is in flight returns at once, and
     * the completion callback clears the flag.
     */
    var loading = AtomicBoolean(false)

    private val reportRepository by lazy { CricketDetailRepository() }
    /**
     * Together with lastErrorCode, this holds the last url and code pair that uploaded
     * successfully, so an identical event can be skipped.
     */
    var lastVideoUrl = ""
    var lastErrorCode = ""
    var deviceModel = ""
    /**
     * While set, new error events are dropped rather than queued.
     */
    var reporting = AtomicBoolean(false)

    var schedule: ScheduleBean? = null
    /**
     * Mutable copy of the current sources; it is null when the response carried none.
     */
    var playInfos: MutableList<PlayInfo>? = null

    fun initialize(context: Context) {
        loadSchedule()
    }

    fun loadSchedule() {
        if (loading.get()) return
        loading.set(true)
        launch({

            val params: MutableMap<String, String> = HashMap()
            params["matchId"] = matchId.toString()
            params["matchType"] = matchType.toString()

            // The choice of endpoint depends on the login state at the moment of each call.
            val result = if (!isLogin()) {
                scheduleRepository.getMatchDetail(params)
            } else {
                scheduleRepository.getMatchDetailLoggedIn(params)
            }
            when (result) {
                is ApiResult.Success -> {
                    result.data?.let { data ->
                        schedule = data
                        matchStatus = schedule?.status ?: 0
                        playInfos = data.playInfos?.toMutableList()
                        scheduleLiveData.postValue(data)
                    }
                }

                is ApiResult.Failure -> {
                    toastStr.postValue(result.exception.msg)
                }
            }
        }, {
            toastStr.postValue(it.msg)
        }, {
            loading.set(false)
        })
    }

    /**
     * Uses its parameters, not the matchId and matchType fields, and has no loading guard, so
     * calls can overlap.
     */
    fun loadPlayInfos(matchId: Long, matchType: Int) {
        launch({
            val params: MutableMap<String, String> = HashMap()
            params["matchId"] = matchId.toString()
            params["matchType"] = matchType.toString()
            val result = scheduleRepository.getMatchPlayInfos(params)
            when (result) {
                is ApiResult.Success -> {
                    result.data?.let { data ->
                        schedule?.playInfos = null
                        schedule?.playInfos = data
                        playInfos = data.toMutableList()
                        playInfoLiveData.postValue(data)
                    }
                }

                is ApiResult.Failure -> {
                    toastStr.postValue(result.exception.msg)
                }
            }
        }, {
            toastStr.postValue(it.msg)
        }, {

        })
    }

    // 上报播放错误
    @OptIn(UnstableApi::class)
    fun observeUploadErrors(activity: SportLiveTVActivity) {
        // Observing with the activity as lifecycle owner stops delivery when that activity is
        // destroyed.
        LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java)
            .observe(activity) { onUploadError(activity, it) }
    }

    private fun onUploadError(activity: SportLiveTVActivity, errorPlay: ErrorPlayBean) {
        // The reporting flag is set before the duplicate and empty-url checks, so those early
        // returns also go through this launch's callbacks.
        launch(block = {
            if (reporting.get()) return@launch
            reporting.set(true)
            val videoUrl: String = errorPlay.videoUrl
            val errorCode: String = errorPlay.errorCode
            // Skip an error that was already reported for the same url
            if (errorCode == lastErrorCode && videoUrl == lastVideoUrl) return@launch

            if (videoUrl.isEmpty()) return@launch

            if (deviceModel.isEmpty()) deviceModel = AccountPrefs.getDeviceModel()

            val netInfo = "{\"netWorkType\":\"" + NetworkTypeHelper.getNetworkType(activity) + "\",\"phoneModel\":\"" + deviceModel + "\"}"
            val sportReportBody = SportReportBody(
                errorCode,
                errorPlay.errorStackString,
                netInfo,
                matchType,
                videoUrl,
                matchId
            )
            Logger.log("uploadLiveTvErrorReport  sportReportBody:$sportReportBody")
            val result = reportRepository.uploadLiveTvErrorReport(sportReportBody)
            when (result) {
                is ApiResult.Success -> {
                    // Recorded only on success, so a failed upload can be tried again when the
                    // same error arrives.
                    lastErrorCode = errorCode
                    lastVideoUrl = videoUrl
                }

                is ApiResult.Failure -> {
                }
            }

        }, onError = {
        }, onComplete = {
            reporting.set(false)
        })
    }

}
