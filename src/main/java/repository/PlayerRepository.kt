package repository

import com.solmevik.daqiantvpro.bean.request.AdUserGroupBatchBody
import com.solmevik.daqiantvpro.bean.respon.AdsStateBean
import network.ApiClient
import network.ApiResult

/** The player's ad settings: the state of ad placements and the user's ad user groups. */
class PlayerRepository {

    suspend fun fetchAdsState(ids: ArrayList<Int>): ApiResult<List<AdsStateBean>?> =
        ApiClient.post("ads/state", mapOf("ids" to ids))

    suspend fun fetchAdUserGroups(body: AdUserGroupBatchBody): ApiResult<List<Boolean>?> =
        ApiClient.post("ads/user-groups", body)
}
