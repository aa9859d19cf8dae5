/*
 * Sends the ad location ids and the token together in one map and returns the service's ApiResult
 * unchanged.
 */
package com.solmevik.daqiantvpro.ui.main.home

import com.solmevik.daqiantvpro.bean.respon.BannerBean
import network.ApiClient
import network.ApiResult

/** The banners of the page's ad locations. */
class HomeApiService {

    suspend fun fetchBanners(ids: List<Int>, token: String): ApiResult<List<BannerBean>> =
        ApiClient.post("ads/banners", mapOf("ids" to ids, "token" to token))
}
