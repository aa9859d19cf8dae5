package com.solmevik.daqiantvpro.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent

/**
 * 直播界面关注状态更变
 */
class LiveTvAttentionStateEvent(
    //直播ID或Tab栏ID
    var id: Long?
) : LiveEvent
