/*
 * Holds the state of one live TV channel screen and drives its network calls through the inherited
 * launch helper, posting results to LiveData fields and toast messages. Languages load first, and
 * the first language picks which categories load. Channel switching moves channelIndex within the
 * channels list, then loads the new channel's detail, which refreshes its favourite state.
 * Playback progress, favourite toggles and playback errors each send a report, and atomic flags
 * keep each kind of request from overlapping.
 */
package com.solmevik.daqiantvpro.ui.livetvdetail

import analytics.AnalyticsReporter
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.LiveTvChannelDetailBean
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionBody
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionStateBody
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionQueryBody
import com.solmevik.daqiantvpro.bean.request.LiveTvErrorBody
import com.solmevik.daqiantvpro.bean.request.LiveTvWatchHistoryBody
import com.solmevik.daqiantvpro.bean.request.PlayRecordBody
import com.solmevik.daqiantvpro.bean.respon.Channel
import com.solmevik.daqiantvpro.bean.respon.ImInfoBean
import com.solmevik.daqiantvpro.bean.respon.LiveTVLanguageBean
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.ui.film.FilmRepository
import com.solmevik.daqiantvpro.ui.livetv.LiveTvApi
import helper.ActivityVisibilityChecker
import java.util.concurrent.atomic.AtomicBoolean
import network.ApiResult
import util.AccountPrefs
import util.Logger
import util.NetworkTypeHelper
import utils.PlaybackController

class LiveTvDetailViewModel : BaseViewModel() {

    /**
     * Stops a second error upload from starting while one runs; it is set inside the
     * uploadErrorReport coroutine and cleared in that call's last block.
     */
    val reportingFlag = AtomicBoolean(false)
    /**
     * Together with savedVideoUrl, this is the last error code and url pair that uploaded
     * successfully, so an identical pair is skipped.
     */
    var savedErrorCode: String? = null
    var savedVideoUrl: String? = null
    /**
     * Filled from AccountPrefs on the first error report and reused after that.
     */
    var deviceModelName: String = ""
    val detailApi by lazy<LiveTvDetailApi> { LiveTvDetailApi() }
    private val filmRepository by lazy<FilmRepository> { FilmRepository() }
    internal val liveTvApi by lazy<LiveTvApi> { LiveTvApi() }
    var detailLiveData = MutableLiveData<LiveTvChannelDetailBean?>()
    var videoLiveData = MutableLiveData<VideoBean?>()
    /**
     * True after each channel detail loads and false once a play record is accepted, so watch
     * history is recorded about once per loaded channel.
     */
    var canReport = true
    var loadingLiveData = MutableLiveData<Boolean>()
    /**
     * On a failed category load that is not a refresh, this is decremented so a retry asks for the
     * same page again.
     */
    var page = 1
    var pageSize = 99
    /**
     * Guards loadCategories so a second call returns at once while a load is running.
     */
    var fetching = AtomicBoolean(false)
    /**
     * Chooses whether a category load failure marks STATE_REFRESH or STATE_MORE as false.
     */
    var refreshing = true
    var channelDetail: LiveTvChannelDetailBean? = null
    var favoriteLiveData = MutableLiveData<Boolean>()
    /**
     * A value of 0 means no channel is selected, and reportWatchHistory and toggleFavorite then
     * return without a request.
     */
    var channelId: Long = 0
    var languageId: Long = 0
    var favorite = false
    var categories: MutableList<LiveTvCategory> = ArrayList()
    var parentId: Long? = null
    /**
     * The channel list of the category whose id equals parentId, which playPrevious and playNext
     * move through.
     */
    var channels: List<Channel>? = null
    /**
     * Position of channelId within channels, or -1 until one is found.
     */
    var channelIndex = -1
    /**
     * Set while a previous or next switch runs, so repeated key presses do not start overlapping
     * detail loads.
     */
    var switching = AtomicBoolean(false)
    var channelCode = ""
    var channelName = ""
    var channelLogo = ""
    var reporting = AtomicBoolean(false)
    fun onImInfoLoaded(context: Context?, bean: ImInfoBean?) {

    }

    /**
     * Only the first language is used, and a null id there becomes 0; a null or empty list loads
     * no categories.
     */
    fun applyLanguages(context: Context, bean: List<LiveTVLanguageBean>?) {
        bean?.let {
            if (it.isNotEmpty()) {
                languageId = it[0].value ?: 0L
                loadCategories(context, languageId)
            }
        }
    }

    fun loadCategories(context: Context, languageId: Long) {
        if (fetching.get()) return
        fetching.set(true)
        // Per-call map that the failure block writes its STATE_ flags into and that is handed to
        // LoadCategoriesAction.
        val state = HashMap<String, Boolean>()
        launch(
            {
                LoadCategoriesAction(languageId, context, this@LiveTvDetailViewModel, state)
            }, {
                toastStr.postValue(it.msg)
                if (!refreshing) {
                    // Rolls the page back so a retry asks for it again; for example, a failed load
                    // of page 3 leaves page at 2.
                    page -= 1
                    state["STATE_MORE"] = false
                } else {
                    state["STATE_REFRESH"] = false
                }
            }, {
                // Clearing the flag here lets the next loadCategories call get past the guard at
                // the top.
                fetching.set(false)
            },
            false,
        )
    }

    /**
     * oldChannelId is the channel being switched away from, or null when this is not a switch.
     */
    fun loadChannelDetail(context: Context, id: Long, oldChannelId: Long? = null) {
        launch(
            {
                // loadFavoriteState reads this.channelId, not the id argument, so callers set
                // channelId before calling, as playPrevious and playNext do.
                loadFavoriteState()
                val args = HashMap<String, String>()
                args["clientType"] = "6"
                args["id"] = (id).toString()
                args["packageName"] = AccountPrefs.getPackageName(context)
                args["mode"] = (User.userPrivacyLockStatus).toString()
                User.userPrivacyRating?.let {
                    // The rating is only sent when the user has one and is sent as an integer
                    // string.
                    args["rating"] = (it.toInt()).toString()
                }
                when (val result = detailApi.getChannelDetail(args)) {
                    is ApiResult.Success -> {
                        result?.data?.let {
                            // A new channel may record watch history again.
                            canReport = true
                            this@LiveTvDetailViewModel.channelDetail = it
                            channelDetail?.oldChannelId = oldChannelId
                            detailLiveData.postValue(channelDetail)
                        }
                    }

                    is ApiResult.Failure -> {
                        toastStr.postValue(result?.exception?.msg)
                    }
                }
            }, { it ->
                toastStr.postValue(it.msg)
            }, {
                // Switching is cleared here, so the next previous or next request can only start
                // after this load ends.
                switching.set(false)
                loadingLiveData.postValue(true)
            }
        )
    }


    fun loadVideo(context: Context, id: Long, resolution: Int) {
        launch(
            {
                // Loading and posting the video is left to LoadVideoAction, which gets this view
                // model to write into.
                LoadVideoAction(id, context, resolution, this@LiveTvDetailViewModel)
            }, {
                toastStr.postValue(it.msg)
            },
            {

            }
        )
    }

    fun loadLanguages(context: Context) {
        launch(
            {
                when (val result = liveTvApi.getLanguages()) {
                    is ApiResult.Success -> {
                        result?.data?.let {
                            // Success starts the chain that goes from languages to the first
                            // language to loadCategories.
                            applyLanguages(context, it)
                        }
                    }

                    is ApiResult.Failure -> {
                        toastStr.postValue(result?.exception?.msg)
                    }
                }
            }, {
                toastStr.postValue(it.msg)
            },
            {
            }
        )
    }

    fun loadFavoriteState() {
        // Logged-out users have no favourite state, so no request is sent and favorite keeps its
        // value.
        if (!isLogin()) {
            return
        }
        launch(
            {
                val body = LiveTvAttentionQueryBody(
                    AccountPrefs.getChannel(DqApplication.getAppContext()), channelId
                )
                when (val response = liveTvApi.getAttentionState(body)) {
                    is ApiResult.Success -> {
                        // A null body returns without posting, leaving the last favourite state on
                        // screen.
                        favorite = response?.data ?: return@launch
                        favoriteLiveData.postValue(favorite)
                    }

                    is ApiResult.Failure -> {}
                }
            }, {

            }, {
            },
            false,
            false
        )
    }

    fun onPlaybackProgress(pos: Int) {
        // Only positions strictly above 10 count, so a position of exactly 10 reports nothing.
        if (pos > 10 && canReport) {
            // A report is sent on every progress call while canReport stays true, and that ends
            // only when a play record succeeds.
            reportWatchHistory()
            AnalyticsReporter.report(
                eventType = 1,
                contentTitle = channelDetail?.name,
            )
        }
    }

    fun reportWatchHistory() {
        if (channelId == 0L) return
        launch(
            { PlayRecordBody(channelId).let { body ->
                    if (detailApi.addPlayRecord(body) is ApiResult.Success) {
                        // Only success stops further reports, so a failed record is tried again on
                        // the next progress call.
                        canReport = false
                    }
                }
            },
            {
            },
            {
            },
            false,
            false
        )
    }

    /**
     * Unlike the loaders above, this one and the three after it return the raw ApiResult to the
     * caller and post nothing to LiveData.
     */
    suspend fun loadWatchHistory(): ApiResult<List<Channel>?> {
        val body = LiveTvWatchHistoryBody(
            AccountPrefs.getChannel(DqApplication.getAppContext()), AccountPrefs.getPackageName(DqApplication.getAppContext()),
            User.userPrivacyLockStatus
        )
        return liveTvApi.getWatchHistory(body)
    }

    suspend fun loadAttentionList(): ApiResult<List<Channel>?> {
        val body = LiveTvAttentionBody(
            AccountPrefs.getChannel(DqApplication.getAppContext()), AccountPrefs.getPackageName(DqApplication.getAppContext()),
            User.userPrivacyLockStatus
        )
        return liveTvApi.getAttentionList(body)
    }

    suspend fun fetchMostViewed(): ApiResult<List<Channel>?> {
        val params = hashMapOf<String, String>()
        params["channel"] = AccountPrefs.getChannel(DqApplication.getAppContext())
        params["mode"] = User.userPrivacyLockStatus.toString()
        params["clientType"] = "6"
        params["packageName"] = AccountPrefs.getPackageName(DqApplication.getAppContext())
        // Rating is optional here as in loadChannelDetail, added only when non-null.
        User.userPrivacyRating?.let { params["rating"] = it.toInt().toString() }
        return liveTvApi.getMostViewed(params)
    }

    suspend fun loadChannelMap(): ApiResult<List<Channel>?> {
        val body = HashMap<String, String>()
        body["channel"] = AccountPrefs.getChannel(DqApplication.getAppContext())
        body["mode"] = (User.userPrivacyLockStatus).toString()
        body["clientType"] = "6"
        body["packageName"] = AccountPrefs.getPackageName(DqApplication.getAppContext())
        User.userPrivacyRating?.let {
            body["rating"] = (it.toInt()).toString()
        }
        return liveTvApi.getChannelList(body)
    }

    fun toggleFavorite() {
        if (channelId == 0L) return
        // The toggle is optimistic: the new state is shown and sent at once, before the server
        // answers.
        favorite = !favorite
        favoriteLiveData.postValue(favorite)
        launch(
            {
                val body = LiveTvAttentionStateBody(
                    AccountPrefs.getChannel(DqApplication.getAppContext()), channelId, favorite
                )
                when (liveTvApi.setAttentionState(body)) {
                    is ApiResult.Success -> {
                        // The analytics event is sent only when a channel becomes a favourite, not
                        // when it is removed.
                        if (favorite) {
                            AnalyticsReporter.report(
                                eventType = 5,
                                contentTitle = channelDetail?.name,
                            )
                        }
                    }

                    is ApiResult.Failure -> {
                        // roll back the optimistic toggle
                        favorite = !favorite
                        favoriteLiveData.postValue(favorite)
                    }
                }
            }, { error ->
                favorite = !favorite
                favoriteLiveData.postValue(favorite)
            }, {
            },
            false
        )
    }

    fun initCurrentData() {
        Logger.log("initCurrentData===parentId==$parentId")
        launch(
            {
                // If several categories share parentId, the last one wins because the loop does
                // not stop.
                categories.forEach { category ->
                    if (category.id == parentId) {
                        channels = category.channels
                    }
                }
                // If channelId is not found, channelIndex keeps its old value, which is -1 at
                // first.
                channels?.forEachIndexed { index, channel ->
                    if (channel.id != null && channel.id == channelId) {
                        channelIndex = index
                    }
                }
            },
            {
            },
            {
            },
        )

    }

    fun syncChannelIndex(channelId: Long) {
        // Same scan as initCurrentData, but it runs at once for the given id and the last match
        // wins.
        channels?.forEachIndexed { index, channel ->
            if (channel.id != null && channel.id == channelId) {
                channelIndex = index
            }
        }
    }

    fun playPrevious(context: Context) {
        if (switching.get()) {
            return
        }
        // The flag is raised before the checks, so each early return below has to clear it again.
        switching.set(true)
        if (channels == null || channels?.isEmpty() == true) {
            switching.set(false)
            return
        }
        // With one channel there is nowhere to move, so the user is told there are no more
        // channels.
        if (channels!!.size <= 1) {
            switching.set(false)
            toastCenterStr.postValue(context.getString(R.string.no_more_channels))
            return
        }
        var channelId: Long? = null
        // The current id is only taken when the index is in range and is passed on as
        // oldChannelId.
        if (channelIndex >= 0 && channelIndex < channels!!.size) {
            channelId = channels!![channelIndex].id
        }
        // Wraps to the end; with 5 channels, index 0 or the not-found -1 both become 4.
        if (channelIndex <= 0) {
            channelIndex = channels!!.size - 1
        } else {
            channelIndex -= 1
        }
        channels?.get(channelIndex)?.id?.let {
            this.channelId = it
            loadChannelDetail(context, it, channelId)
        } ?: run { switching.set(false) }
    }

    fun playNext(context: Context) {
        if (switching.get()) {
            return
        }
        switching.set(true)
        if (channels == null || channels?.isEmpty() == true) {
            switching.set(false)
            return
        }
        if (channels!!.size <= 1) {
            switching.set(false)
            toastCenterStr.postValue(context.getString(R.string.no_more_channels))
            return
        }
        var channelId: Long? = null
        if (channelIndex >= 0 && channelIndex < channels!!.size) {
            channelId = channels!![channelIndex].id
        }
        // Wraps to the start; with 5 channels, index 4 becomes 0, and a not-found -1 becomes 0 by
        // the increment.
        if (channelIndex == channels!!.size - 1) {
            channelIndex = 0
        } else {
            channelIndex++
        }
        channels?.get(channelIndex)?.id?.let {
            this.channelId = it
            loadChannelDetail(context, it, channelId)
        } ?: run { switching.set(false) }
    }

    // ─── Errors ───────────────────────────────────────────────────────────────

    fun uploadErrorReport(activity: LiveTvDetailActivity, bean: ErrorPlayBean) {
        launch({
            // An activity that is no longer valid gets no report.
            if (!ActivityVisibilityChecker.isActivityValid(activity)) return@launch
            if (reportingFlag.get()) return@launch
            // The early returns below leave the flag set until the last block clears it.
            reportingFlag.set(true)

            val url       = bean.videoUrl
            val errorCode = bean.errorCode
            // The same error for the same url was already reported
            if (errorCode == savedErrorCode && url == savedVideoUrl) return@launch
            // An empty url is never reported, and it is not saved as the last pair.
            if (url.isEmpty()) return@launch

            if (deviceModelName.isEmpty()) {
                deviceModelName = AccountPrefs.getDeviceModel()
            }

            // Hand-built JSON string that carries the network type and device model.
            val phoneInfo = """{"netWorkType":"${NetworkTypeHelper.networkType(activity)}","phoneModel":"$deviceModelName"}"""
            // -1 is sent when no channel detail has been loaded.
            val channelId = channelDetail?.id ?: -1L
            val userId = AccountPrefs.getUserId(activity)
            val playQuality = PlaybackController.playerId()
            // errorCode is a String and toLong throws NumberFormatException on a non-numeric code,
            // so no upload happens for such a code.
            val body = LiveTvErrorBody(
                channelId  = channelId,
                errorCode  = errorCode.toLong(),
                channelName = channelDetail?.name.orEmpty(),
                phoneInfo  = phoneInfo,
                token      = AccountPrefs.getToken(activity),
                url        = url,
                userId     = userId,
                deviceModel = deviceModelName,
                playQuality = playQuality,
            )

            Logger.log("uploadLiveTvErrorReport  name:${channelDetail?.name.orEmpty()}")
            val result = filmRepository.uploadLiveTvErrorReport(body)
            if (result is ApiResult.Success) {
                // The pair is saved only after a successful upload, so a failed upload of the same
                // error can be sent again.
                savedErrorCode = errorCode
                savedVideoUrl = url
            }
        }, {
        }, {
            // Clearing the flag here lets later errors be reported.
            reportingFlag.set(false)
        })
    }
}
