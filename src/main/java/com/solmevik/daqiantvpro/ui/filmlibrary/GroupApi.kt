package com.solmevik.daqiantvpro.ui.filmlibrary

import com.solmevik.daqiantvpro.bean.request.LibraryAddBody
import network.ApiClient
import network.ApiResult

/** Adds films to the user's list (My List). */
class GroupApi {

    suspend fun addFilm(body: LibraryAddBody): ApiResult<Any> = ApiClient.post("film/library/add", body)
}
