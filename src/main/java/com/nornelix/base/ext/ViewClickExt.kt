package com.nornelix.base.ext

import android.os.SystemClock
import android.view.View

/** Clicks closer than this to the last one that ran are dropped. */
const val CLICK_INTERVAL_MS = 500L

/** A click listener that ignores a click which follows the previous accepted one within [interval] ms. */
class NoRepeatClickListener(
    private val interval: Long = CLICK_INTERVAL_MS,
    private val block: (View) -> Unit,
) : View.OnClickListener {

    private var lastClick: Long? = null

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        if (last != null && now - last < interval) return
        lastClick = now
        block(v)
    }
}

/** Runs [block] on a click, ignoring repeated clicks (see NoRepeatClickListener). */
fun View.singleClick(block: (View) -> Unit) = setOnClickListener(NoRepeatClickListener(block = block))
