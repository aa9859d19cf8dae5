package util

import android.content.Context
import android.content.pm.PackageManager
import com.nornelix.base.utils.DeviceInfoHelper

/** The app's and the device's identity, filled by init at start. */
object AppInfo {

    private var appContext: Context? = null

    private var versionName: String = ""

    val deviceInfo: DeviceInfoHelper get() = DeviceInfoHelper.instance

    fun init(context: Context?) {
        val ctx = context?.applicationContext ?: return
        appContext = ctx
        versionName = try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    fun getInstance(): AppInfo = this

    fun getDeviceId(context: Context): String = deviceInfo.getDeviceId(context)

    /** The install's id on this device: the device id. */
    fun getGuid(): String = deviceInfo.deviceId

    /** Apps get no IMEI from Android; the device id stands in for it. */
    fun getImei(context: Context): String = getDeviceId(context)

    fun getAppVersion(): String = versionName

    fun getAppVersion(context: Context): String {
        if (versionName.isEmpty()) init(context)
        return versionName
    }

    fun getChannel(context: Context): String? = AccountPrefs.getChannel(context)

    /** The application id, which on Android is the package name. */
    fun getAppId(context: Context): String = context.packageName
}
