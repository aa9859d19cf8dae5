// Stand-in for the analytics SDK's event API (outside code): getAnalytics(), the parameters
// builder's bundle (EventParams) and logEvent, which records the event and its parameters as one
// line of util.Logger; nothing leaves the device.
package analytics

import android.os.Bundle
import util.Logger

class AnalyticsHelper private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Logger.log(AnalyticsReporter.TAG, name + (params?.keySet()?.sorted()?.joinToString("") { " $it=${params.get(it)}" } ?: ""))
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
