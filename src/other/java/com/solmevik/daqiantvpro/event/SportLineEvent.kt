/*
 * Bus event carrying a possibly null, mutable list of play-info lines.
 */
package com.solmevik.daqiantvpro.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.PlayInfo

class SportLineEvent(
    var data: MutableList<PlayInfo>?
) : LiveEvent
