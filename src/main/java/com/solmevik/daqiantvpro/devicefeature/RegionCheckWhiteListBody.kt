/*
 * Serializable request body carrying a device's identifiers, brand, name and OS details; every
 * field is nullable and defaults to null.
 */
package com.solmevik.daqiantvpro.devicefeature

import java.io.Serializable

data class RegionCheckWhiteListBody(
    var guid: String?=null,
    var customDeviceId: String? = null,
    var deviceBrand: String? = null,
    var deviceName: String? = null,
    var osName: String? = null,
    var osVersion: String? = null
): Serializable {
    companion object{
        const val TAG = "RegionCheckWhiteListBody"
    }
}
