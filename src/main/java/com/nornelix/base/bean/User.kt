package com.nornelix.base.bean

import account.UserManager

/** The signed-in user as the service returns it; the companion reads the current user's settings. */
class User {
    var uid: Long? = null
    var token: String? = null
    var nickname: String? = null
    var userPrivacyLockStatus: Int? = null
    var rating: Int? = null

    companion object {
        /** 1 when the current user has a parental lock on, else 0. */
        val userPrivacyLockStatus: Int
            get() = UserManager.getUser()?.userPrivacyLockStatus ?: 0

        /** The highest rating the current user's parental lock lets through, or null. */
        val userPrivacyRating: Number?
            get() = UserManager.getUser()?.rating
    }
}
