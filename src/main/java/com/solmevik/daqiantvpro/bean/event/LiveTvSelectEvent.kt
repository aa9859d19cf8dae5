/*
 * Carries a mutable list of live TV categories as a LiveEventBus event.
 */
package com.solmevik.daqiantvpro.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory

class LiveTvSelectEvent(var liveTvData: MutableList<LiveTvCategory>) : LiveEvent
