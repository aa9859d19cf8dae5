/*
 * Fire-and-forget reports to film/schedule: each request method builds a body map and launches the
 * post on a shared IO scope. It returns at once and never sees the result.
 */
package repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import network.ApiClient

/** Tells the video service which film a user looks up (for its schedule of new episodes). */
class ScheduleRepository private constructor() {

    /**
     * SupervisorJob keeps one failed post from cancelling the scope and the posts after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun requestSchedule(type: Int, movieId: String) = send(mapOf("type" to type, "movieId" to movieId))

    fun requestScheduleByMovie(type: Int, countryIds: String?, movieType: Int?, tagIds: String?, movieId: String) =
        send(mapOf("type" to type, "countryIds" to countryIds, "movieType" to movieType, "tagIds" to tagIds, "movieId" to movieId))

    private fun send(body: Map<String, Any?>) {
        scope.launch { ApiClient.post<Any>("film/schedule", body) }
    }

    companion object {
        private val shared by lazy { ScheduleRepository() }

        fun getInstance(): ScheduleRepository = shared
    }
}
