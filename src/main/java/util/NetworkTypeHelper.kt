package util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The kind of network the device is on, as the system reports it. */
object NetworkTypeHelper {
    const val WIFI = "WIFI"
    const val MOBILE = "MOBILE"
    const val ETHERNET = "ETHERNET"
    const val NONE = "NONE"

    /** WIFI, MOBILE, ETHERNET, or NONE when there is no connected network. */
    fun networkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return NONE
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ETHERNET
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> MOBILE
            else -> NONE
        }
    }

    fun isWifi(context: Context): Boolean = networkType(context) == WIFI
}
