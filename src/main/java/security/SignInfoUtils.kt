package security

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

/** The fingerprints of the certificates that signed the app. */
object SignInfoUtils {

    /** One fingerprint per signature, by [algorithm] ("SHA1", "SHA256", "MD5"), as "AB:CD:..". */
    @Suppress("DEPRECATION")
    fun getSignInfo(context: Context, algorithm: String): List<String> {
        val signatures = try {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return emptyList()
        return signatures.map { sig ->
            MessageDigest.getInstance(algorithm).digest(sig.toByteArray())
                .joinToString(":") { "%02X".format(it.toInt() and 0xFF) }
        }
    }
}
