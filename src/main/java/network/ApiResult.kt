package network

import com.nornelix.base.exption.HandleException

/**
 * The result of a call to the video service: Success with the envelope's data, or Failure with the
 * service's code and message (or a local error).
 */
sealed class ApiResult<out T> {

    data class Success<out T>(val data: T?) : ApiResult<T>()

    class Failure(val exception: HandleException) : ApiResult<Nothing>() {
        override fun toString() = "ApiResult.Failure(code=${exception.code}, msg=${exception.msg})"
    }

    fun isSuccess(): Boolean = this is Success

    fun isFailed(): Boolean = this is Failure

    fun getResponseDataOrNull(): T? = (this as? Success)?.data

    fun getResponseMsgOrNull(): String? = (this as? Failure)?.exception?.msg
}
