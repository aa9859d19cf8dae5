package tracking

import util.Logger

/**
 * Stand-in for the tracking service: each event is recorded as one line of util.Logger, tagged
 * [TAG]; nothing leaves the device.
 */
class TrackingReporter private constructor() {

    /** A content event of [type] for one film, with the film's countries, kind and tags. */
    fun reportEvent(type: Int, countryIds: Any?, movieType: Any?, tagIds: Any?, contentId: String?) {
        Logger.log(TAG, "event type=$type countries=$countryIds movieType=$movieType tags=$tagIds id=$contentId")
    }

    companion object {
        const val TAG = "Tracking"
        private val reporter by lazy { TrackingReporter() }

        fun getInstance(): TrackingReporter = reporter
    }
}
