/*
 * Each call is a suspend function that posts to one path of the live service through
 * ApiClient.post and returns its ApiResult unchanged. The class keeps no state, so calls can come
 * in any order. Category, most-viewed and channel lookups take loose string maps, while watch
 * history, the followed list and the follow state take typed request bodies.
 */
package com.solmevik.daqiantvpro.ui.livetv

import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionBody
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionStateBody
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionQueryBody
import com.solmevik.daqiantvpro.bean.request.LiveTvWatchHistoryBody
import com.solmevik.daqiantvpro.bean.respon.Channel
import com.solmevik.daqiantvpro.bean.respon.LiveTVLanguageBean
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory
import com.solmevik.daqiantvpro.bean.respon.PageBean
import network.ApiClient
import network.ApiResult

/** The live TV calls of the video service. */
class LiveTvApi {

    suspend fun getLanguages(): ApiResult<List<LiveTVLanguageBean>?> =
        ApiClient.post("live/languages")

    /**
     * Unlike the other list calls, the categories come back wrapped in a PageBean rather than as a
     * bare list.
     */
    suspend fun getLiveTvCategory(query: HashMap<String, String>): ApiResult<PageBean<LiveTvCategory>?> =
        ApiClient.post("live/categories", query)

    suspend fun getMostViewed(params: HashMap<String, String>): ApiResult<MutableList<Channel>?> =
        ApiClient.post("live/most-viewed", params)

    suspend fun getWatchHistory(body: LiveTvWatchHistoryBody): ApiResult<MutableList<Channel>?> =
        ApiClient.post("live/watch-history", body)

    suspend fun getAttentionList(body: LiveTvAttentionBody): ApiResult<MutableList<Channel>?> =
        ApiClient.post("live/attention-list", body)

    /**
     * The result is a nullable Boolean, so a caller must handle null separately from false.
     */
    suspend fun getAttentionState(body: LiveTvAttentionQueryBody): ApiResult<Boolean?> =
        ApiClient.post("live/attention-state", body)

    suspend fun setAttentionState(body: LiveTvAttentionStateBody): ApiResult<Any?> =
        ApiClient.post("live/attention-update", body)

    suspend fun getChannelList(params: HashMap<String, String>): ApiResult<List<Channel>?> =
        ApiClient.post("live/channels", params)
}
