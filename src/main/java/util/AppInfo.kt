package util

import android.content.Context
import android.content.pm.PackageManager
import com.nornelix.base.utils.DeviceInfoHelper

/** The app's and the device's identity, filled by init at start. */
object AppInfo {

    private var appContext: Context? = null

    var versionName: String = ""
        private set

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

    fun getDeviceId(context: Context): String = deviceInfo.getDeviceId(context)

    fun getAppVersion(): String = versionName
}
