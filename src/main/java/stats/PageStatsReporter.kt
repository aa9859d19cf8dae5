package stats

import util.Logger

/**
 * Stand-in for the page statistics service: each page view is recorded as one line of util.Logger,
 * tagged [TAG]; nothing leaves the device.
 */
object PageStatsReporter {
    const val TAG = "PageStats"

    fun report(page: Int) {
        Logger.log(TAG, "page_view page=$page")
    }
}
