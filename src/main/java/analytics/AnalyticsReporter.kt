package analytics

import util.Logger

/**
 * Stand-in for the analytics service: each event is recorded as one line of util.Logger, tagged
 * [TAG]; nothing leaves the device.
 */
object AnalyticsReporter {
    const val TAG = "Analytics"

    fun reportAppStart() = record("app_start")

    /** A content event of [eventType] (e.g. 1 watched, 4 added to the list, 5 followed). */
    fun report(eventType: Int, contentTitle: String? = null) =
        record("content", "type" to eventType, "title" to contentTitle)

    fun reportEvent(reportName: Int, name: String? = null) = record("event", "type" to reportName, "name" to name)

    /** A film's detail page opened from a list of [type]. */
    fun detailPageFlim(type: Int) = record("detail_page", "type" to type)

    private fun record(event: String, vararg params: Pair<String, Any?>) {
        Logger.log(TAG, event + params.joinToString("") { " ${it.first}=${it.second}" })
    }
}
