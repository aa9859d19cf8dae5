/*
 * Checks the log-upload beans in three ways. Gson must write each field under its snake_case name,
 * read the alternate "taskId" name, and round-trip the state and policy objects.
 * UploadState.complete must clear the active task and keep at most twenty completed ids, each
 * listed once with the newest last. LogUploadFailure.reportIfFinal must log only when no retry
 * follows, with URLs and credentials redacted and long fields cut short. An exception from the
 * reporter must be logged and must not reach the caller.
 */
package com.solmevik.daqiantvpro.bean.logupload

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.solmevik.daqiantvpro.log.LogEventManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import util.Logger

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LogUploadBeansTest {

    private val gson = Gson()

    @Test
    fun gsonKeepsEachFieldUnderItsSerializedNameAndReadsTheAlternateName() {
        val state = UploadState(
            activeTask = UploadTask(UploadCommand("c2"), UploadStage.UPLOADING, 3, LogUploadFailure("timeout", true, "upload", httpCode = 504)),
            pendingCommand = UploadCommand("c3"),
            recentCompletedCommandIds = listOf("c1"),
        )
        val json = JsonParser.parseString(gson.toJson(state)).asJsonObject
        // A field written under its Kotlin name instead of its serialized name would add a key
        // here and fail the set comparison.
        assertEquals(setOf("active_task", "pending_command", "recent_completed_command_ids"), json.keySet())
        val task = json.getAsJsonObject("active_task")
        assertEquals(setOf("command", "stage", "attempt_count", "last_failure"), task.keySet())
        assertEquals("c2", task.getAsJsonObject("command").get("command_id").asString)
        assertEquals(state, gson.fromJson(json, UploadState::class.java))

        assertEquals(UploadCommand("t9"), gson.fromJson("""{"taskId":"t9"}""", UploadCommand::class.java))
        val policy = UploadPolicy(5, "oss.example", "logs/5.zip", mapOf("policy" to "p"), 99)
        assertEquals(policy, gson.fromJson(gson.toJson(policy), UploadPolicy::class.java))
        // The whole string is compared, so the order of the keys, and not only their names, is
        // part of what is checked.
        assertEquals("""{"guid":"g","packageName":"pkg","taskId":"t"}""", gson.toJson(UploadPolicyRequest("g", "pkg", "t")))
    }

    @Test
    fun completingACommandKeepsTheLastTwentyIdsOnceEachNewestLast() {
        val ids = (1..20).map { "c$it" }
        val state = UploadState(activeTask = UploadTask(UploadCommand("c5")), recentCompletedCommandIds = ids)

        // Completing c5, which is already among the twenty ids, moves it to the end without adding
        // a copy, so the list stays at twenty.
        assertEquals(ids.minus("c5") + "c5", state.complete("c5").recentCompletedCommandIds)
        val next = state.complete("c21")
        assertEquals(null, next.activeTask)
        // c21 is new, so the oldest id, c1, is dropped and the list becomes c2 through c21.
        assertEquals((2..21).map { "c$it" }, next.recentCompletedCommandIds)
    }

    @Test
    fun onlyTheFinalFailureIsReportedWithCredentialsAndUrlsRedacted() {
        ShadowLog.clear()
        val failure = LogUploadFailure(
            reason = "http", retryable = false, stage = "upload", httpCode = 403, ossCode = "X".repeat(200),
            errorMessage = "PUT https://oss.example/logs?sig=1 failed\nAuthorization: Bearer s3cr3t token: abc; Signature=xyz " + "y".repeat(600),
        )
        // With willRetry true the failure is not final, and nothing at all is logged.
        failure.reportIfFinal("t1", 2, willRetry = true)
        assertTrue(ShadowLog.getLogsForTag(LogEventManager.TAG).isEmpty())

        failure.reportIfFinal("t1", 5, willRetry = false)
        val line = ShadowLog.getLogsForTag(LogEventManager.TAG).single().msg
        // After redaction the newline becomes a space, the URL becomes <url>, and each credential
        // value becomes <redacted>. The 600 trailing y's push the message past 512 characters, so
        // it is cut to 512.
        val expected = "PUT <url> failed Authorization=<redacted> token=<redacted>; Signature=<redacted> " + "y".repeat(600)
        // ossCode is cut from 200 characters to 128; will_retry is written as 0 and 1 rather than
        // as a boolean.
        assertEquals(
            "client_log_upload_failed task_id=t1 stage=upload reason=http attempt_count=5 max_attempts=5 will_retry=0" +
                " http_code=403 oss_code=${"X".repeat(128)} error_message=${expected.take(512)}",
            line,
        )

        // A report that fails is logged and does not reach the caller.
        failure.reportIfFinal("t2", 5, false) { _, _ -> error("analytics down") }
        // The log line gives only the exception's type, not its message, so the text "analytics
        // down" does not appear.
        assertEquals(
            "[ClientLogUpload] step=analytics result=failed type=IllegalStateException",
            ShadowLog.getLogsForTag(Logger.TAG).last().msg,
        )
    }
}
