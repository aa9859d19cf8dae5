package network

import com.nornelix.base.exption.HandleException

/**
 * The result of a call to the video service: Success with the envelope's data, or Failure with the
 * service's code and message (or a local error). Error is the failure branch under its other name;
 * its payload reads as exception, error or data.
 */
sealed class ApiResult<out T> {

    data class Success<out T>(val data: T?) : ApiResult<T>()

    sealed class Error(val exception: HandleException) : ApiResult<Nothing>() {
        val error: HandleException get() = exception
        val data: HandleException get() = exception

        override fun toString() = "ApiResult.Failure(code=${exception.code}, msg=${exception.msg})"
    }

    class Failure(exception: HandleException) : Error(exception)

    fun isSuccess(): Boolean = this is Success

    fun isFailed(): Boolean = this is Error

    fun getResponseDataOrNull(): T? = (this as? Success)?.data

    fun getResponseMsgOrNull(): String? = (this as? Error)?.exception?.msg
}
