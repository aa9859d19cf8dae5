/*
 * Carries live TV categories and an optional parentId as a LiveEventBus event.
 */
package com.solmevik.daqiantvpro.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory

class LiveTvListEvent(var liveTvData: MutableList<LiveTvCategory>, var parentId: Long?) : LiveEvent
