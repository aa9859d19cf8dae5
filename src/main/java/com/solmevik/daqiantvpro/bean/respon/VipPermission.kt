package com.solmevik.daqiantvpro.bean.respon

/** One right that the user's plan gives, as the service lists it. */
class VipPermission(
    /** The first resolution (e.g. 1080) that this plan does not allow; null or 0 for none. */
    var clarityLimit: Int? = null,
    /** Whether this plan plays without ads. */
    var adFree: Boolean? = null,
)

/** The user's VIP permissions as the app keeps them (VipLocalCache). */
class LocalVipPermissions(val list: List<VipPermission> = emptyList()) {

    /** The highest cap that a permission sets, or 0 when none caps the resolution. */
    fun clarityLimit(): Int = list.mapNotNull { it.clarityLimit }.filter { it > 0 }.maxOrNull() ?: 0

    fun isAdFree(): Boolean = list.any { it.adFree == true }
}
