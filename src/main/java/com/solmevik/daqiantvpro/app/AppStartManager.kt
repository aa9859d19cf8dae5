package com.solmevik.daqiantvpro.app

import java.util.concurrent.atomic.AtomicInteger
import util.Logger

/**
 * The app's start work, run once per process when the app first comes to the foreground.
 * state: -1 not started, 0 starting, 1 started.
 */
class AppStartManager private constructor() {

    val state = AtomicInteger(-1)

    var startTime = 0L
        private set

    fun start() {
        if (!state.compareAndSet(-1, 0)) return
        startTime = System.currentTimeMillis()
        Logger.log(TAG, "start work at $startTime")
        state.set(1)
    }

    companion object {
        const val TAG = "AppStartManager"

        val instance: AppStartManager by lazy { AppStartManager() }
    }
}
