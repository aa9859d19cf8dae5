package analytics

import android.os.Bundle
import util.Logger

/**
 * Stand-in for the analytics service's event API: logEvent records the event and its parameters
 * as one line of util.Logger; nothing leaves the device.
 */
class AnalyticsHelper private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Logger.d(AnalyticsReporter.TAG, name + (params?.keySet()?.sorted()?.joinToString("") { " $it=${params.get(it)}" } ?: ""))
    }

    companion object {
        private val instance by lazy { AnalyticsHelper() }

        fun getAnalytics(): AnalyticsHelper = instance
    }
}

/** The parameters of one analytics event. */
class EventParams {
    val bundle = Bundle()
}
