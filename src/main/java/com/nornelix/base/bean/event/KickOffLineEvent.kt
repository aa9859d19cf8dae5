/*
 * A LiveEventBus event with no payload, whose companion holds a compile-time string constant.
 */
package com.nornelix.base.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class KickOffLineEvent : LiveEvent {
    companion object{
        const val EVENT_KICK_OFF_LINE = "EVENT_KICK_OFF_LINE"
    }
}
