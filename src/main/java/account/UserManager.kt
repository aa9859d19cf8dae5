package account

import com.google.gson.Gson
import com.nornelix.base.bean.User
import com.tencent.mmkv.MMKV

/** The signed-in user, kept in the app's key-value store between runs. */
class UserManager private constructor() {

    companion object {
        private const val KEY_USER = "current_user"
        private val gson = Gson()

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
