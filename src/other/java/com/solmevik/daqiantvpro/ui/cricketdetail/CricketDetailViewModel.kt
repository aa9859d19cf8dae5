/*
 * Backs a cricket match detail screen. It loads the match detail and the list of live streams for
 * matchId, resolves a chosen stream into playback info published through liveBeanLiveData, and
 * uploads playback error reports received from an event bus. The hot-match, live-request and
 * error-report paths each use an AtomicBoolean that is set before launch and cleared in the third
 * callback passed to launch, so a call made while one is pending returns without doing anything.
 * matchId needs to be set before any request, because every request sends it.
 */
package com.solmevik.daqiantvpro.ui.cricketdetail

import a8.AccountPrefs
import a8.Logger
import a8.NetworkTypeHelper
import androidx.annotation.OptIn
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import com.nornelix.base.base.BaseViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.request.SportReportBody
import com.solmevik.daqiantvpro.bean.respon.CricketHotMatchBean
import com.solmevik.daqiantvpro.bean.respon.CricketLiveBean
import s7.ApiResult
import java.util.concurrent.atomic.AtomicBoolean

class CricketDetailViewModel : BaseViewModel() {
    var matchId: Long = 0
    var hotMatchBean: CricketHotMatchBean? = null
    var liveList: MutableList<CricketLiveBean>? = null
    val repository by lazy { CricketDetailRepository() }
    /**
     * True while a match-detail request is pending. A loadHotMatch call made in that time returns
     * at once.
     */
    var isRequestingHotMatch = AtomicBoolean(false)
    var liveListLiveData: MutableLiveData<MutableList<CricketLiveBean>> = MutableLiveData()
    var liveBeanLiveData: MutableLiveData<CricketLiveBean> = MutableLiveData()
    var isRequestingLive = AtomicBoolean(false)

    // Last successfully reported error, used to avoid reporting the same error twice
    var lastVideoUrl: String = ""
    var lastErrorCode: String = ""
    var deviceModel: String = ""
    var isReportingError = AtomicBoolean(false)

    fun loadHotMatch() {
        if (isRequestingHotMatch.get()) return
        isRequestingHotMatch.set(true)
        launch({
            when (val result = repository.getMatchDetail(matchId)) {
                is ApiResult.Success -> result.data?.let { hotMatchBean = it }
                is ApiResult.Failure -> toastStr.postValue(result.error.msg)
            }

        }, { error ->
            toastStr.postValue(error.msg)
        }, {
            isRequestingHotMatch.set(false)
        }, false)
    }

    /**
     * This path has no in-flight flag. liveList is replaced and posted only when the response
     * holds a non-empty list, so a null or empty result keeps the previous list and posts nothing.
     */
    fun loadLiveList() {
        launch({
            when (val result = repository.getLiveList(matchId)) {
                is ApiResult.Success -> {
                    result.data?.let { cricketLivelist ->
                        if (cricketLivelist.isNotEmpty()) {
                            liveList = cricketLivelist.toMutableList()
                            liveListLiveData.postValue(liveList)
                        }
                    }
                }

                is ApiResult.Failure -> toastStr.postValue(result.error.msg)
            }

        }, { error ->
            toastStr.postValue(error.msg)
        }, {

        })
    }


    /**
     * Builds a string map of channel, client type, stream id, match id, source id and a time value
     * from the chosen stream, then asks the repository for its playback info.
     */
    fun requestLive(liveData: CricketLiveBean) {
        Logger.info("requestLiveLive====${isRequestingLive.get()}")
        if (isRequestingLive.get()) return
        isRequestingLive.set(true)
        launch({
            val hashMapLive = hashMapOf<String, String>()

            val channel = AccountPrefs.getChannel(DqApplication.getContext())
            hashMapLive["channel"] = channel
            hashMapLive["clientType"] = "1"
            hashMapLive["id"] = liveData.id.toString()
            hashMapLive["matchId"] = matchId.toString()
            hashMapLive["sourceId"] = liveData.sourceId.toString()
            // current time in minutes
            hashMapLive["time"] = ((System.currentTimeMillis() / 1000 / 60).toString())

            when (val result = repository.getLiveInfo(hashMapLive)) {
                is ApiResult.Success -> {
                    result.data?.let {
                        liveBeanLiveData.postValue(it)
                    } ?: kotlin.run {
                        loadLiveList()
                    }
                }

                is ApiResult.Failure -> {
                    toastStr.postValue(result.error.msg)
                }
            }

        }, { error ->
            toastStr.postValue(error.msg)
        }, {
            isRequestingLive.set(false)
        }, false)


    }

    fun refresh() {
        loadHotMatch()
        loadLiveList()
    }

    /**
     * The observer is bound to the activity's lifecycle, and each event starts its own launch.
     */
    @OptIn(UnstableApi::class)
    fun observeUploadErrors(activity: CricketDetailActivity) {
        LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java).observe(activity) { data ->
            launch({
                // The flag is set before the duplicate and empty-URL checks. Each early return
                // inside the first callback still leaves the third callback to clear it.
                if (isReportingError.get()) return@launch
                isReportingError.set(true)
                val url = data.videoUrl
                val errCode = data.errorCode

                // lastErrorCode and lastVideoUrl change only after a successful upload. An event
                // that matches both is skipped, but a failed upload can be sent again on the next
                // event.
                if ((errCode == lastErrorCode) && (url == lastVideoUrl)) {
                    return@launch
                }
                if (url.isEmpty()) {
                    return@launch
                }

                // The device model is read once and then reused from this field.
                if (deviceModel.isEmpty()) {
                    deviceModel = AccountPrefs.getDeviceModel()
                }
                // Builds a JSON object string with the keys netWorkType and phoneModel by string
                // concatenation.
                val extStr = "{\"netWorkType\":\"" + NetworkTypeHelper.getNetworkType(activity) +
                        "\",\"phoneModel\":\"" + deviceModel + "\"}"
                val sportReportBody = SportReportBody(
                    errCode,
                    data.errorStackString,
                    extStr,
                    1,
                    url,
                    matchId,
                )
                Logger.debug("uploadLiveTvErrorReport  sportReportBody:$sportReportBody")
                val result = repository.uploadErrorReport(sportReportBody)

                if (result is ApiResult.Success) {
                    lastErrorCode = errCode
                    lastVideoUrl = url
                }
            }, {
            }, {
                isReportingError.set(false)
            })
        }
    }
}
