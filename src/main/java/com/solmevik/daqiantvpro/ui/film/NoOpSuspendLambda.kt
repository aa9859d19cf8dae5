package com.solmevik.daqiantvpro.ui.film

//直接空的挂起函数
private val NoOpSuspendLambda: suspend () -> Unit = {}
