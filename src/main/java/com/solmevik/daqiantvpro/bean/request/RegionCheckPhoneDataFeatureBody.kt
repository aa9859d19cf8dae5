/*
 * Holds one request body of device, app build, network, SIM, locale, time zone and environment
 * flags (root, proxy, USB debugging, simulator, mock location, VPN). It is a mutable data class,
 * and every property is nullable with a null default, so a caller can fill any subset. It
 * implements Serializable so instances can be passed whole between components.
 */
package com.solmevik.daqiantvpro.bean.request

import java.io.Serializable

//獲取設備country參數
data class RegionCheckPhoneDataFeatureBody(
    var guid: String? = null,
    var customDeviceId: String? = null,
    var deviceBrand: String? = null,
    var deviceName: String? = null,
    var osName: String? = null,
    var osVersion: String? = null,
    var apkSignSha1sn: String? = null,
    var apkVersionName: String? = null,
    var apkVersionCode: String? = null,
    var apkPackageName: String? = null,
    var apkChannel: String? = null,
    var networkOperatorName: String? = null,
    var networkOperatorCode: String? = null,
    var networkMcc: String? = null,
    var networkCountryIso: String? = null,
    var localeIso3Language: String? = null,
    var localeIso3Country: String? = null,
    var timeZoneId: String? = null,
    var cid: String? = null,
    var simCountryIso: String? = null,
    var simOperatorName: String? = null,
    var root: Boolean? = null,
    var proxy: Boolean? = null,
    var usbDebug: Boolean? = null,
    var simulator: Boolean? = null,
    var mockLocation: Boolean? = null,
    var vpn: Boolean? = null,
    var uid: Long? = null,
    var deviceType: String? = null
) : Serializable {
    /**
     * TAG lives on the companion, so it is not a constructor property and takes no part in equals,
     * hashCode, copy or the serialized form of an instance.
     */
    companion object{
        private const val TAG = "RegionCheckPhoneDataFeatureBody"
    }
}
