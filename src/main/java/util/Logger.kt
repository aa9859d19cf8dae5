package util

import android.util.Log

/** The app's log. Every form writes one line to the Android log under [TAG] or the given tag. */
object Logger {
    const val TAG = "DqTv"

    fun log(msg: String) = d(TAG, msg)

    fun print(msg: String) = d(TAG, msg)

    fun info(msg: String) {
        Log.i(TAG, msg)
    }

    fun d(msg: String) = d(TAG, msg)

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun debug(msg: String) = d(TAG, msg)

    fun debug(tag: String, msg: String) = d(tag, msg)

    fun warn(msg: String) {
        Log.w(TAG, msg)
    }

    fun error(msg: String) = error(TAG, msg)

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun error(t: Throwable) {
        Log.e(TAG, t.message ?: t.javaClass.name, t)
    }
}
