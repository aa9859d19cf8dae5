package com.solmevik.daqiantvpro.ui.filmlibrary

import com.solmevik.daqiantvpro.bean.request.LibraryStateBody
import network.ApiClient
import network.ApiResult

/** Changes a film's place in the user's list: takes it off. */
class FilmLibraryRepository {

    suspend fun updateState(body: LibraryStateBody): ApiResult<Any> = ApiClient.post("film/library/state", body)
}
