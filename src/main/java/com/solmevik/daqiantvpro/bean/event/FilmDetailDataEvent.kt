package com.solmevik.daqiantvpro.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent
import com.solmevik.daqiantvpro.bean.respon.MovieResult

//接收影片详情
class FilmDetailDataEvent(var data: MovieResult.MovieBean) : LiveEvent
