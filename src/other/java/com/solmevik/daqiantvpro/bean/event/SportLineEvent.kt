package com.solmevik.daqiantvpro.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.PlayInfo

//接收体育请求返回的线路
class SportLineEvent(var data: MutableList<PlayInfo>?) : LiveEvent
