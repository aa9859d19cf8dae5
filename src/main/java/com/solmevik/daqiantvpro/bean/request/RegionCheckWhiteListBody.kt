/*
 * Serializable request body that carries a guid and the device's id, brand, name, OS name and OS
 * version, each nullable and defaulting to null.
 */
package com.solmevik.daqiantvpro.bean.request

import java.io.Serializable

data class RegionCheckWhiteListBody(
    var guid: String?= null,
    /**设备id**/
    var customDeviceId: String? = null,
    /**品牌**/
    var deviceBrand: String? = null,
    /**设备名**/
    var deviceName: String? = null,
    /**系统**/
    var osName: String? = null,
    /**系统版本**/
    var osVersion: String? = null,
) : Serializable {
    companion object{
        const val TAG = "RegionCheckWhiteListBody"
    }
}
