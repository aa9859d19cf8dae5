package com.solmevik.daqiantvpro.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory

/**
 * 直播模块选中状态变化
 */
class LiveTvSelectEvent(
    var liveTvData: MutableList<LiveTvCategory>,
) : LiveEvent
