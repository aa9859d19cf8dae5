/*
 * Bus event that carries one non-null movie bean to LiveEventBus subscribers.
 */
package com.solmevik.daqiantvpro.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.MovieResult

class FilmDetailDataEvent(
    var data: MovieResult.MovieBean
) : LiveEvent
