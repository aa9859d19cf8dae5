package com.solmevik.daqiantvpro.ui.ads

/**
 * Stand-in for the app's own (self-operated) ads: this build has none, so every list is empty.
 */
class SelfOperateAdsHelper private constructor() {

    /** The self-operated ads of the player ([isPlayer]) or of the pages. */
    fun getAdList(isPlayer: Boolean): List<Any> = emptyList()

    companion object {
        private val shared by lazy { SelfOperateAdsHelper() }

        fun getInstance(): SelfOperateAdsHelper = shared
    }
}
