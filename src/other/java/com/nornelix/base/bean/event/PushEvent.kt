/*
 * An open LiveEventBus event that carries one non-null SearchKeyWord in a mutable property.
 */
package com.nornelix.base.bean.event

import com.nornelix.base.bean.SearchKeyWord
import com.jeremyliao.liveeventbus.core.LiveEvent

open class PushEvent(
    var date: SearchKeyWord
) : LiveEvent
