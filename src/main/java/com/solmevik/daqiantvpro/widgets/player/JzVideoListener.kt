package com.solmevik.daqiantvpro.widgets.player

import android.view.KeyEvent

/**
 * What a [NormalPlayer] tells its page (set as `jzVideoListener`). The page's listener turns it
 * into page and view-model calls: progress reports, the next episode on completion, a retry on
 * error, channel and menu keys.
 */
interface JzVideoListener {

    /** A remote key, before the player's own handling; true when the page used it. */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    /** The player is now playing, paused, completed or failed: `Jzvd.STATE_*`. */
    fun onStateChanged(state: Int) {}

    /** While playing, about every 300 ms: percent played, position and duration in ms. */
    fun onProgress(progress: Int, position: Long, duration: Long) {}
}
