package com.solmevik.daqiantvpro.app

import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's start work, run once per process when the app first comes to the foreground.
 * state: -1 not started, 0 starting, 1 started.
 */
class AppStartManager private constructor() {

    val state = AtomicInteger(-1)

    fun start() {
        if (!state.compareAndSet(-1, 0)) return
        state.set(1)
    }

    companion object {
        val instance: AppStartManager by lazy { AppStartManager() }
    }
}
