/*
 * A handled key returns true, so NormalPlayer skips its own handling of it, and any other key
 * returns false and falls through. Both dialogs read the page's view model and pending channel
 * when they open. The clarity dialog writes the user's choice back to the page before it plays the
 * channel again.
 */
package com.solmevik.daqiantvpro.ui.livetvdetail

import android.os.Bundle
import android.view.KeyEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.bean.event.LiveTvSelectEvent
import com.solmevik.daqiantvpro.ui.livetv.frg.SelectTvChannelFragment
import com.solmevik.daqiantvpro.ui.livetv.frg.SelectTvClarityFragment
import com.solmevik.daqiantvpro.widgets.player.JzVideoListener

/**
 * The live player's remote keys and progress for its page: UP/DOWN switch to the previous/next
 * channel, OK opens the channel list, MENU the clarity list; watching time goes to the view model,
 * which records the channel in the watch history.
 */
class LiveTvPlayerListener(private val page: LiveTvDetailActivity) : JzVideoListener {

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val viewModel = page.viewModel
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> viewModel.playPrevious(page)
            KeyEvent.KEYCODE_DPAD_DOWN -> viewModel.playNext(page)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> showChannels()
            KeyEvent.KEYCODE_MENU -> showClarities()
            else -> return false
        }
        return true
    }

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        // Position arrives in ms and is cut to whole seconds; for example, 65432 ms becomes 65.
        page.viewModel.onPlaybackProgress((position / 1000).toInt())
    }

    private fun showChannels() {
        val viewModel = page.viewModel
        // The categories go out on the event bus rather than in the Bundle; only the two ids
        // travel as arguments.
        LiveEventBus.get("live_tv_select_data", LiveTvSelectEvent::class.java)
            .post(LiveTvSelectEvent(viewModel.categories))
        SelectTvChannelFragment().apply {
            arguments = Bundle().apply {
                // A missing parent id is sent as 0.
                putLong("param1", viewModel.parentId ?: 0L)
                putLong("param2", viewModel.channelId)
            }
        }.show(page.supportFragmentManager, "select_channel")
    }

    private fun showClarities() {
        val channel = page.pendingChannel ?: return
        val videos = channel.videos.orEmpty()
        if (videos.isEmpty()) return
        // Only the entry at currentVideoIndex is marked selected; every other entry is cleared.
        videos.forEachIndexed { i, video -> video.isSelected = i == page.currentVideoIndex }
        SelectTvClarityFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList("param1", ArrayList(videos)) }
            setOnSelectClarityListener { chosen ->
                page.currentVideoIndex = videos.indexOfFirst { it.resolution == chosen.resolution }.coerceAtLeast(0)
                page.playChannel(channel)
            }
        }.show(page.supportFragmentManager, "select_clarity")
    }
}
