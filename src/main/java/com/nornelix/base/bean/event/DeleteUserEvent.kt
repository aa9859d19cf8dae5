/*
 * An open LiveEventBus event that carries one mutable Int named date, so subclasses can extend it.
 */
package com.nornelix.base.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent

open class DeleteUserEvent(
    var date: Int
) : LiveEvent
