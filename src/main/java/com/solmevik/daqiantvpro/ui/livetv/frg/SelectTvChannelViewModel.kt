/*
 * Keeps a live TV category's channel list and per-channel follow state for a channel picker,
 * reading the follow list and sending follow changes through LiveTvApi. loadCategoryChannels and
 * refreshCategory refill the shared allChannels cache, rebuild attentionData from it and post to
 * loadedLiveData. buildAttentionData does the same rebuild from the cache with no request.
 * toggleAttention first reads the server's state into following, then either corrects a stale row
 * or calls updateAttention, which flips following and sends it. Changed rows are reported by index
 * on positionLiveData, and results as toasts.
 */
package com.solmevik.daqiantvpro.ui.livetv.frg

import util.AccountPrefs
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionBody
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionStateBody
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionQueryBody
import com.solmevik.daqiantvpro.bean.respon.Channel
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory
import com.solmevik.daqiantvpro.bean.respon.LiveTvChannelSearch
import com.solmevik.daqiantvpro.ui.livetv.LiveTvApi
import analytics.AnalyticsReporter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.bean.event.LiveTvAttentionStateEvent

class SelectTvChannelViewModel : BaseViewModel() {

    /**
     * The API client is created on first use of service, not when the view model is built.
     */
    private val serviceLazy = lazy { LiveTvApi() }
    private val service by serviceLazy

    // Attention state reported by the server; flipped before sending an update
    var following = false
    var attentionRequested = false
    /**
     * This is the last follow list from the server, cleared and refilled by both loaders and read
     * by every toAttentionData call.
     */
    var allChannels: MutableList<Channel> = mutableListOf()
    var categoryChannels: List<Channel>? = null
    var attentionData: List<LiveTvChannelSearch>? = null

    /**
     * This carries the index of a row whose attentionState was just changed.
     */
    var positionLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * This is set to true once categoryChannels and attentionData have been rebuilt.
     */
    var loadedLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun loadCategoryChannels(category: LiveTvCategory) {

        launch({
            val result = service.getAttentionList(
                LiveTvAttentionBody(
                    channel = AccountPrefs.getChannel(DqApplication.getAppContext()),
                    packageName = AccountPrefs.getPackageName(DqApplication.getAppContext()),
                    mode = User.userPrivacyLockStatus
                )
            )
            if (result.isSuccess()) {
                // A success with a null payload leaves every cache as it was and posts nothing.
                result.getResponseDataOrNull()?.let {
                    allChannels.clear()
                    allChannels.addAll(it)
                    // The category object takes the fetched list itself, while categoryChannels
                    // gets a separate mutable copy.
                    category.channels = it
                    categoryChannels = category.channels?.toMutableList()
                    attentionData = category.toAttentionData(allChannels)
                    loadedLiveData.postValue(true)
                }
            } else if (result.isFailed()) {

            }

        }, {}, {}, false, false)
    }

    /**
     * This rebuilds the same data as the loaders, with no request, so it reflects whatever
     * allChannels last stored, or an empty list before any fetch.
     */
    fun buildAttentionData(liveTvCategory: LiveTvCategory): List<LiveTvChannelSearch>? {
        categoryChannels = liveTvCategory.channels?.toMutableList()
        attentionData = liveTvCategory.toAttentionData(allChannels)
        return attentionData
    }

    fun toggleAttention(item: LiveTvChannelSearch, selectedPosition: Int) {


        if (!isLogin()) return

        if (item.id == null) return
        launch({
            val stateResult = service.getAttentionState(
                LiveTvAttentionQueryBody(
                    channel = AccountPrefs.getChannel(DqApplication.getAppContext()),
                    attentionDel = item.id!!
                )
            )
            if (stateResult.isSuccess()) {
                // A success with no status ends the toggle without a toast.
                val status = stateResult.getResponseDataOrNull() ?: return@launch
                following = status
                // If the row matches the server, the row is current and updateAttention sends the
                // opposite: for a row at false and a server at false, following becomes true and
                // true is sent. If they differ, the server already holds the other state, so the
                // row is only flipped to match and nothing is sent: for a row at false and a
                // server at true, the row becomes true and the "added" toast shows.
                if (item.attentionState == following) {
                    updateAttention(item, selectedPosition)
                } else {
                    item.attentionState = !item.attentionState
                    positionLiveData.postValue(selectedPosition)
                    if (item.attentionState) {
                        toastCenterStr.postValue(DqApplication.getAppContext().getString(R.string.added_successfully))
                    } else {
                        toastCenterStr.postValue(DqApplication.getAppContext().getString(R.string.remove_successfully))
                    }
                }
            } else if (stateResult.isFailed()) {
                toastCenterStr.postValue(stateResult.getResponseMsgOrNull())
            }
        }, { toastCenterStr.postValue(it.msg) }, {}, false, false)

    }

    fun refreshCategory(liveTvCategory: LiveTvCategory) {
        launch({
            val result = service.getAttentionList(
                LiveTvAttentionBody(
                    channel = AccountPrefs.getChannel(DqApplication.getAppContext()),
                    packageName = AccountPrefs.getPackageName(DqApplication.getAppContext()),
                    mode = User.userPrivacyLockStatus
                )
            )
            if (result.isSuccess()) {
                result.getResponseDataOrNull()?.let {
                    allChannels.clear()
                    allChannels.addAll(it)
                }
            } else if (result.isFailed()) {

            }

        }, {}, {
            // The rebuild sits in the third lambda given to launch, not in the success branch, so
            // it uses whatever allChannels holds when that lambda runs. If the fetch brought no
            // list, the previous cache is used.
            categoryChannels = liveTvCategory.channels?.toMutableList()
            attentionData = liveTvCategory.toAttentionData(allChannels)
            loadedLiveData.postValue(true)

        }, false, false)
    }

    /**
     * Callers must first load following with the server's current state, as toggleAttention does,
     * because the flip below derives the target from it.
     */
    fun updateAttention(item: LiveTvChannelSearch, selectedPosition: Int) {
        // A null id maps to 0, so it stops the update just as a real 0 does.
        val channelId = item.id ?: 0L
        if (channelId == 0L) return
        // following becomes the requested new state and is sent as is_believe;
        // item.attentionState takes it only after the update succeeds.
        following = !following
        launch({
            val updateResult = service.setAttentionState(
                LiveTvAttentionStateBody(
                    channel = AccountPrefs.getChannel(DqApplication.getAppContext()),
                    targetId = channelId,
                    status = following
                )
            )

            if (updateResult.isSuccess()) {
                // The row's state changes only here, after the server has accepted the new value.
                item.attentionState = following
                positionLiveData.postValue(selectedPosition)
                // The player page keeps the playing channel's follow state in step.
                LiveEventBus.get("live_tv_attention_state", LiveTvAttentionStateEvent::class.java).post(LiveTvAttentionStateEvent(channelId))
                if (following) {
                    // Only follows are reported to analytics, with the channel's name.
                    AnalyticsReporter.reportEvent(
                        5,
                        item.name
                    )
                    toastCenterStr.postValue(DqApplication.getAppContext().getString(R.string.added_successfully))
                } else {
                    toastCenterStr.postValue(DqApplication.getAppContext().getString(R.string.remove_successfully))
                }
            } else if (updateResult.isFailed()) {
                toastCenterStr.postValue(updateResult.getResponseMsgOrNull())
            }

        }, { toastCenterStr.postValue(it.msg) }, {}, false)
    }
}
