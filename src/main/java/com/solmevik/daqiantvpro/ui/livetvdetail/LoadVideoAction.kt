/*
 * Requests the video for a channel at a given resolution through model.detailApi and publishes it
 * to model.videoLiveData; a failure posts its message to model.toastStr. Using postValue allows
 * calling this from a background coroutine.
 */
package com.solmevik.daqiantvpro.ui.livetvdetail

import util.AccountPrefs
import android.content.Context
import network.ApiResult

suspend fun LoadVideoAction(channelId: Long, context: Context, resolution: Int, model:  LiveTvDetailViewModel) {
    val params = HashMap<String, String>().apply {
        put("clientType", "6")
        put("id", channelId.toString())
        put(
            "packageName",
            AccountPrefs.getPackageName(context)
        )
        put("resolution", resolution.toString())
    }
    when (val videoResponse = model.detailApi.getVideo(params)) {
        is ApiResult.Success -> {
            val video = videoResponse.data
            // Null data leaves videoLiveData unchanged and shows no toast.
            if (video != null) {
                model.videoLiveData.postValue(video)
            }
        }

        is ApiResult.Failure -> {
            model.toastStr.postValue(videoResponse.exception.msg)
        }
    }
}
