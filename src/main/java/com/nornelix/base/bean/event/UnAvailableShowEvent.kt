/*
 * A LiveEventBus event with no payload, whose companion string lives in a mutable var rather than
 * a const.
 */
package com.nornelix.base.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class UnAvailableShowEvent : LiveEvent{
    companion object{
        var UNAVAILABLE_SHOW_EVENT = "UnAvailableShowEvent"
    }
}
