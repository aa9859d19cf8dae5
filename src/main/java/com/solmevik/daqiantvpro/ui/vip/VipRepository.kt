package com.solmevik.daqiantvpro.ui.vip

import com.solmevik.daqiantvpro.bean.respon.VipPermission
import network.ApiClient
import network.ApiResult

/** The rights of the user's VIP plan. */
class VipRepository {

    suspend fun getVipPermissions(): ApiResult<List<VipPermission>> = ApiClient.post("vip/permissions")
}
