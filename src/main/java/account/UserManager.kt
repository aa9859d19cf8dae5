package account

import com.google.gson.Gson
import com.nornelix.base.bean.User
import com.tencent.mmkv.MMKV
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The signed-in user, kept in the app's key-value store between runs, and what the VIP permissions
 * saved in VipLocalCache allow that user.
 */
class UserManager private constructor() {

    /** Set once the VIP permissions were loaded from the service in this run. */
    val permissionsLoaded = AtomicBoolean(false)

    /** The first resolution the saved permissions do not allow, or 0 when none is capped. */
    val permissionCount: Int get() = VipLocalCache.getVipPermissions()?.clarityLimit() ?: 0

    fun isClarityLimited(): Boolean = permissionCount > 0

    fun isAdFree(): Boolean = VipLocalCache.getVipPermissions()?.isAdFree() == true

    /** Whether a user is signed in (the first-look countdown text shows only then). */
    fun isH265Resolution(): Boolean = !getUser()?.token.isNullOrEmpty()

    companion object {
        private const val KEY_USER = "current_user"
        private val gson = Gson()

        val instance: UserManager by lazy { UserManager() }

        @JvmStatic
        fun getUser(): User? = MMKV.defaultMMKV().decodeString(KEY_USER)?.let { gson.fromJson(it, User::class.java) }

        @JvmStatic
        fun saveUser(user: User?) {
            if (user == null) clearUser() else MMKV.defaultMMKV().encode(KEY_USER, gson.toJson(user))
        }

        @JvmStatic
        fun clearUser() {
            MMKV.defaultMMKV().removeValueForKey(KEY_USER)
        }
    }
}
