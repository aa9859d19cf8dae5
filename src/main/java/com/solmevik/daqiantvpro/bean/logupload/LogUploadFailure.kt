/*
 * Reports a failed client log upload as one analytics event, but only when no retry will follow.
 * reportIfFinal gathers the failure fields into string properties and scrubs the error message. It
 * then passes them to a report callback, which by default logs through LogEventManager. Any error
 * on that path is caught and logged instead of thrown to the caller.
 */
package com.solmevik.daqiantvpro.bean.logupload

import androidx.annotation.Keep

import com.solmevik.daqiantvpro.log.LogEventManager
import util.Logger

@Keep
data class LogUploadFailure(
    val reason: String,
    val retryable: Boolean,
    val stage: String = "unknown",
    val httpCode: Int? = null,
    val businessCode: Int? = null,
    val ossCode: String? = null,
    val errorType: String? = null,
    val errorMessage: String? = null,
) {
    fun reportIfFinal(
        taskId: String,
        attemptCount: Int,
        willRetry: Boolean,
        report: (String, Map<String, String>) -> Unit = { event, props ->
            LogEventManager.getInstance().logEvent(event) { putAll(props) }
        },
    ) {
        // Failures that will be retried produce no event; only the final attempt is reported.
        if (willRetry) return
        runCatching {
            // linkedMapOf keeps insertion order; max_attempts is the fixed "5" and will_retry is
            // always "0" here.
            val props = linkedMapOf(
                "task_id" to taskId,
                "stage" to stage,
                "reason" to reason,
                "attempt_count" to attemptCount.toString(),
                "max_attempts" to "5",
                "will_retry" to "0",
            )
            // Optional fields are added only when non-null, and ossCode is cut to 128 characters.
            httpCode?.let { props["http_code"] = it.toString() }
            businessCode?.let { props["business_code"] = it.toString() }
            ossCode?.let { props["oss_code"] = it.take(128) }
            errorType?.let { props["error_type"] = it }
            // Example: "token: abc" becomes "token=<redacted>", and "Authorization: Bearer abc"
            // becomes "Authorization=<redacted>" (the scheme word goes with the credential); line
            // breaks become spaces and the result is cut to 512 characters.
            errorMessage?.let {
                // strip URLs and credential-like values before reporting
                props["error_message"] = it
                    .replace(Regex("https?://\\S+"), "<url>")
                    .replace(
                        Regex("(?i)(signature|policy|OSSAccessKeyId|authorization|token)\\s*[=:]\\s*(?:(?:Bearer|Basic|Digest|OSS)\\s+)?[^\\s,;]+"),
                        "$1=<redacted>"
                    )
                    .replace('\r', ' ')
                    .replace('\n', ' ')
                    .let { message -> message.take(512) }
            }
            report("client_log_upload_failed", props)
        }.onFailure { e ->
            try {
                // Logging this failure is itself guarded, so nothing escapes reportIfFinal.
                Logger.error("[ClientLogUpload] step=analytics result=failed type=${e.javaClass.simpleName}")
            } catch (ignored: Throwable) {
            }
        }
    }
}
