package com.solmevik.daqiantvpro.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.CricketLiveBean

/**
 * 板球直播线路通信类
 */
class CricketLineEvent(
    var data: MutableList<CricketLiveBean>?
) : LiveEvent
