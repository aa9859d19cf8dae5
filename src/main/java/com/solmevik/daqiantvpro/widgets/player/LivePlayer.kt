package com.solmevik.daqiantvpro.widgets.player

import android.content.Context
import android.util.AttributeSet

/** The live page's player: a live stream has no position to seek to, so left/right go to the page. */
class LivePlayer : NormalPlayer {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override val seekStepMs: Long
        get() = 0L
}
