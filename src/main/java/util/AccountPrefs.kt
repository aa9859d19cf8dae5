package util

import account.UserManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.tencent.mmkv.MMKV

/**
 * What the requests say about the app, the device and the signed-in user: package, channel (the
 * manifest meta-data UMENG_CHANNEL), installer, system version, and the current user's id and token.
 */
object AccountPrefs {
    const val CHANNEL_KEY = "UMENG_CHANNEL"

    fun getPackageName(context: Context): String = context.packageName

    /** The value of the application's manifest meta-data [key], or null. */
    fun getMetaData(context: Context, key: String): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun getChannel(context: Context): String = getMetaData(context, CHANNEL_KEY).orEmpty()

    /** The package of the store that installed the app, or null when it was installed otherwise. */
    @Suppress("DEPRECATION")
    fun getAppMarket(context: Context): String? = context.packageManager.getInstallerPackageName(context.packageName)

    fun getAndroidVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getDeviceModel(): String = Build.MODEL ?: ""

    fun getToken(context: Context?): String? = UserManager.getUser()?.token

    fun getUserId(context: Context?): String? = UserManager.getUser()?.uid?.toString()

    /** The audio and subtitle language the user chose for playback, or null for the film's own default. */
    fun getDefaultLanguageId(context: Context?): Long? =
        MMKV.defaultMMKV().decodeString("default_language_id")?.toLongOrNull()
}
