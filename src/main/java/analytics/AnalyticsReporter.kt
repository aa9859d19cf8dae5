package analytics

import util.Logger

/**
 * Stand-in for the analytics service: each event is recorded as one line of util.Logger, tagged
 * [TAG]; nothing leaves the device.
 */
object AnalyticsReporter {
    const val TAG = "Analytics"

    fun reportAppStart() = record("app_start")

    private fun record(event: String, vararg params: Pair<String, Any?>) {
        Logger.d(TAG, event + params.joinToString("") { " ${it.first}=${it.second}" })
    }
}
