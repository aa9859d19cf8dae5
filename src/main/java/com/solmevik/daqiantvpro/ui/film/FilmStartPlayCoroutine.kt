/*
 * Builds a start-play request body for one Emby item and sends it through the view model's film
 * repository. It reads the channel from the app metadata key UMENG_CHANNEL, and reads the device
 * id, user id and token from app utilities.
 */
package com.solmevik.daqiantvpro.ui.film

import android.content.Context
import util.AccountPrefs
import util.AppInfo
import com.solmevik.daqiantvpro.bean.request.FilmStartPlayBody

suspend fun FilmStartPlayCoroutine(
    context: Context,
    emby_id:String,
    viewModel:FilmDetailViewModel
){
    val channelName = AccountPrefs.getMetaData(context, "UMENG_CHANNEL")
    val deviceNo = AppInfo.getInstance().getDeviceId(context)
    val userId =AccountPrefs.getUserId(context)
    val token = AccountPrefs.getToken(context)
    // Throws NullPointerException if the channel, the user id or the token is null.
    val body = FilmStartPlayBody(channelName!!,deviceNo,emby_id,userId!!,token!!)
    viewModel.filmRepository.playFilm(body)
}
