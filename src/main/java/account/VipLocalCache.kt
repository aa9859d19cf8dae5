package account

import com.google.gson.Gson
import com.solmevik.daqiantvpro.bean.respon.LocalVipPermissions
import com.tencent.mmkv.MMKV

/** The VIP permissions last loaded from the service, kept in the app's key-value store. */
object VipLocalCache {
    private const val KEY_PERMISSIONS = "vip_permissions"
    private val gson = Gson()

    fun saveVipPermissions(permissions: LocalVipPermissions) {
        MMKV.defaultMMKV().encode(KEY_PERMISSIONS, gson.toJson(permissions))
    }

    fun getVipPermissions(): LocalVipPermissions? =
        MMKV.defaultMMKV().decodeString(KEY_PERMISSIONS)?.let { gson.fromJson(it, LocalVipPermissions::class.java) }
}
