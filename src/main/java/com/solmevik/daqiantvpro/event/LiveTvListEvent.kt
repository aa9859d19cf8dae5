package com.solmevik.daqiantvpro.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory

/**
 * 直播模块数据变化
 */
class LiveTvListEvent(
    var liveTvData: MutableList<LiveTvCategory>,
    var parentId: Long?
) : LiveEvent
