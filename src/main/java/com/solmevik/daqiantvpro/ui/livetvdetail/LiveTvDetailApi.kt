package com.solmevik.daqiantvpro.ui.livetvdetail

import com.solmevik.daqiantvpro.bean.LiveTvChannelDetailBean
import com.solmevik.daqiantvpro.bean.request.PlayRecordBody
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import network.ApiClient
import network.ApiResult

/** The live player's calls of the video service. */
class LiveTvDetailApi {

    suspend fun getChannelDetail(args: HashMap<String, String>): ApiResult<LiveTvChannelDetailBean?> =
        ApiClient.post("live/channel-detail", args)

    /** A fresh address of a channel's stream in one clarity. */
    suspend fun getVideo(params: HashMap<String, String>): ApiResult<VideoBean?> =
        ApiClient.post("live/video", params)

    suspend fun addPlayRecord(body: PlayRecordBody): ApiResult<Any?> =
        ApiClient.post("live/play-record", body)
}
