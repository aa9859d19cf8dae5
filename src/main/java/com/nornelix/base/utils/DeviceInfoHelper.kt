package com.nornelix.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The device's identity, read once at start (from InitDeviceInfoProvider): the Android id, or an
 * id made once and kept in the app's preferences where the system gives none.
 */
class DeviceInfoHelper private constructor() {

    var deviceId: String = ""
        private set

    @SuppressLint("HardwareIds")
    fun init(context: Context) {
        if (deviceId.isNotEmpty()) return
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        deviceId = if (!androidId.isNullOrEmpty()) {
            androidId
        } else {
            val prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
            prefs.getString("device_id", null) ?: UUID.randomUUID().toString().replace("-", "").also {
                prefs.edit().putString("device_id", it).apply()
            }
        }
    }

    fun getDeviceId(context: Context): String {
        init(context)
        return deviceId
    }

    companion object {
        val instance: DeviceInfoHelper by lazy { DeviceInfoHelper() }
    }
}
