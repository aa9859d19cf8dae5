package com.nornelix.base.exption

/**
 * The error that a launch block or a repository call ends with: the service's code and message,
 * or -1 and the cause's message for a local failure.
 */
class HandleException(val code: Int, val msg: String?) : Exception(msg) {

    companion object {
        fun from(e: Throwable): HandleException =
            e as? HandleException ?: HandleException(-1, e.message ?: e.javaClass.simpleName)
    }
}
