/*
 * Holds at most one active task, one pending command and a capped list of completed command ids,
 * all under snake_case Gson keys. complete returns a changed copy and leaves the original
 * untouched.
 */
package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UploadState(
    @SerializedName("active_task") val activeTask: UploadTask? = null,
    @SerializedName("pending_command") val pendingCommand: UploadCommand? = null,
    @SerializedName("recent_completed_command_ids") val recentCompletedCommandIds: List<String> = emptyList(),
) {
    // Clears the active task and records the command id as the most recent completed one.
    fun complete(commandId: String): UploadState {
        // Dropping an earlier copy first keeps ids unique and moves a repeated id to the end:
        // completing "a" on [a, b] gives [b, a]. Once 20 ids are held, the oldest is dropped.
        val nextCommandIds = (recentCompletedCommandIds.filterNot { it == commandId } + commandId)
            .takeLast(MAX_COMPLETED_COMMANDS)
        // pendingCommand is carried over unchanged.
        return copy(activeTask = null, recentCompletedCommandIds = nextCommandIds)
    }

    companion object {
        const val MAX_COMPLETED_COMMANDS = 20
    }
}
