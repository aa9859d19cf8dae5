/*
 * One lazily made instance reads the Android id on the first init or getDeviceId call and keeps it
 * for later calls.
 */
package com.nornelix.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/** The device's identity, read once at start (from InitDeviceInfoProvider): the Android id. */
class DeviceInfoHelper private constructor() {

    var deviceId: String = ""
        private set

    @SuppressLint("HardwareIds")
    fun init(context: Context) {
        // An empty value counts as unread, so the lookup repeats until it yields a non-empty id.
        if (deviceId.isNotEmpty()) return
        deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    }

    fun getDeviceId(context: Context): String {
        init(context)
        return deviceId
    }

    companion object {
        val instance: DeviceInfoHelper by lazy { DeviceInfoHelper() }
    }
}
