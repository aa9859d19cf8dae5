package api

import com.solmevik.daqiantvpro.bean.respon.ConfigRow
import com.solmevik.daqiantvpro.bean.respon.UserModelBean
import network.ApiClient
import network.ApiResult

/** The configuration calls of the video service. */
class ConfigApi {

    /** The config rows of [group] (such as "vip_config"). */
    suspend fun getConfigList(group: String): ApiResult<List<ConfigRow?>?> =
        ApiClient.post("config/list", mapOf("group" to group))

    /** The user model, which holds the phone app's download link. */
    suspend fun fetchUserModel(): ApiResult<UserModelBean?> =
        ApiClient.post("config/user-model")
}
