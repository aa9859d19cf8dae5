package com.solmevik.daqiantvpro.log

import logparams.BundleParams
import util.Logger

/**
 * Stand-in for the app's event-log service: each event is recorded with its parameters as one line
 * of util.Logger, tagged [TAG]; nothing leaves the device.
 */
class LogEventManager private constructor() {

    fun logEvent(name: String, params: BundleParams) {
        val bundle = params.bundle
        record(name, bundle.keySet().sorted().associateWith { bundle.get(it).toString() })
    }

    fun logEvent(name: String, params: MutableMap<String, String>.() -> Unit) {
        record(name, LinkedHashMap<String, String>().apply(params))
    }

    private fun record(name: String, params: Map<String, String>) {
        Logger.log(TAG, name + params.entries.joinToString("") { " ${it.key}=${it.value}" })
    }

    companion object {
        const val TAG = "LogEvent"
        private val manager by lazy { LogEventManager() }

        fun getInstance(): LogEventManager = manager
    }
}
