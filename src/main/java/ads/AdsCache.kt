// Part of the ad service's stand-in: the app's ad settings as the last ads-state answer gave them;
// the stand-in switches every placement off, so isOn() stays false.
package ads

import com.solmevik.daqiantvpro.bean.respon.AdsStateBean

object AdsCache {

    private var enabled = false
    private var maxState = false
    private var adsState: AdsStateBean? = null

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setMaxState(state: Boolean) {
        maxState = state
    }

    fun setAdsState(state: AdsStateBean?) {
        adsState = state
    }

    fun getAdsState(): AdsStateBean? = adsState

    /** Ads show only when the settings were received and the main placement is on. */
    fun isOn(): Boolean = enabled && maxState && adsState?.enable == true

    /**
     * Whether the placement of [bean] is used for a user who is ([inGroup]) or is not in its user
     * groups: its no-ad type when it is, null when it is not.
     */
    fun checkAdUsage(bean: AdsStateBean?, inGroup: Boolean, checkGroup: Boolean, checkOn: Boolean, checkMax: Boolean): Int? {
        if (bean == null || (checkGroup && !inGroup) || (checkOn && !isOn()) || (checkMax && !maxState)) return null
        return bean.noAdType ?: 0
    }
}
