/*
 * Carries a nullable list of cricket live entries over LiveEventBus.
 */
package com.solmevik.daqiantvpro.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.CricketLiveBean

class CricketLineEvent(var data: MutableList<CricketLiveBean>?) : LiveEvent
