package util

import android.util.Log

/** The app's log. Every call writes one line to the Android log under [TAG] or the given tag. */
object Logger {
    const val TAG = "DqTv"

    fun log(msg: String) = log(TAG, msg)

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(msg: String) {
        Log.i(TAG, msg)
    }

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
