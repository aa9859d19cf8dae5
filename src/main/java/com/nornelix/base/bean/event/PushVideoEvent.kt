/*
 * An open LiveEventBus event that carries one mutable Boolean named push, so subclasses can extend
 * it.
 */
package com.nornelix.base.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent

open class PushVideoEvent(
    var push: Boolean
) : LiveEvent
