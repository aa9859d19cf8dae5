/*
 * Groups a countdown timer and its listener list with mid, eid and an expiry time.
 */
package com.solmevik.daqiantvpro.bean

import android.os.CountDownTimer

data class VipFilmTimerBean(
    var timer: CountDownTimer?,
    var listener: MutableList<VipFilmListenerBean>,
    var mid: Long,
    var eid: Long?,
    var standardExpireTime: Long
)
