/*
 * Opens LiveTvDetailActivity with the channelId and parentId extras the live TV page sends, on
 * Wi-Fi with providers created. It checks playback, channel switching, the channel and clarity
 * dialogs, follow state, play records and error reports against the backend's request log. open
 * closes any earlier activity first so a test can reopen on another channel, and stop closes the
 * last one so Jzvd's static current player does not carry into the next test. press sends keys to
 * the window of the showing dialog, if any, else to the activity, and then settles.
 */
package com.solmevik.daqiantvpro

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import account.UserManager
import backend.StubBackend
import cn.jzvd.Jzvd
import com.jeremyliao.liveeventbus.LiveEventBus
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory
import com.solmevik.daqiantvpro.bean.respon.LiveTvChannelSearch
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.ui.livetv.frg.SelectTvChannelFragment
import com.solmevik.daqiantvpro.ui.livetv.frg.SelectTvClarityFragment
import com.solmevik.daqiantvpro.ui.livetvdetail.LiveTvDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** LiveTvDetailActivity started as the live TV page starts it, with the backend stand-in behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LiveTvPlayerTest {

    private lateinit var backend: StubBackend
    private lateinit var controller: ActivityController<LiveTvDetailActivity>
    /**
     * Valid only after open has assigned controller; reading it earlier throws.
     */
    private val player get() = controller.get()

    @Before
    fun start() {
        backend = AppHost.startBackend()
        AppHost.startProviders()
        AppHost.onWifi()
    }

    /** Closes the player as Android would (its player and the static player state go with it). */
    @After
    fun stop() {
        close()
        backend.stop()
    }

    private fun close() {
        // The isInitialized check lets stop run in tests that never opened, and isDestroyed avoids
        // destroying an activity that a test already closed.
        if (::controller.isInitialized && !player.isDestroyed) controller.pause().stop().destroy()
    }

    private fun open(channelId: Long, parentId: Long) {
        close()
        val app = RuntimeEnvironment.getApplication()
        controller = AppHost.launch(
            LiveTvDetailActivity::class.java,
            Intent(app, LiveTvDetailActivity::class.java).putExtra("channelId", channelId).putExtra("parentId", parentId)
        )
        AppHost.settle(backend)
    }

    private fun press(keyCode: Int, long: Boolean = false) {
        // The last showing DialogFragment counts as the one in front; while a dialog shows, its
        // window and not the activity's holds the focus that keys need.
        val dialog = player.supportFragmentManager.fragments.lastOrNull { it is androidx.fragment.app.DialogFragment && it.dialog?.isShowing == true }
        AppHost.press((dialog as? androidx.fragment.app.DialogFragment)?.dialog?.window ?: player.window, keyCode, long)
        AppHost.settle(backend)
    }

    /** Whether the stand-in was asked for a path, e.g. "GET /media/live-101.wav". */
    private fun asked(prefix: String) = AppHost.waitFor { backend.requests().any { it.startsWith(prefix) } }

    /** Until the player plays the stand-in's clip (jzvd's playing state), at most 10 s. */
    private fun playsClip() = AppHost.waitFor { Jzvd.CURRENT_JZVD?.state == Jzvd.STATE_PLAYING }

    /**
     * The first fragment of type T, or null when none has been added; a fragment found here may be
     * added but no longer showing.
     */
    private inline fun <reified T> dialog() = player.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    @Test
    fun theChannelPlaysTheStreamTheStandInReturned() {
        open(101, 11)
        // The data source is already set to the channel's media URL as soon as open has settled.
        assertTrue(player.getPlayer().jzDataSource.currentUrl.toString().endsWith("/media/live-101.wav"))
        assertTrue(playsClip())
        // The media request carried the backend's base URL as its referer header.
        assertEquals(backend.baseUrl(), backend.headersOf("/media/live-101.wav")["referer"])
        assertEquals(listOf(101L, 102L, 103L), player.viewModel.channels?.map { it.id })
        // the position moves with the time that passes
        val before = player.getPlayer().currentPositionWhenPlaying
        AppHost.pass(backend, 3_000)
        // Three seconds passed in 250 ms steps must move the position by 3,000 ms, give or take
        // 500 ms.
        assertEquals(3_000.0, (player.getPlayer().currentPositionWhenPlaying - before).toDouble(), 500.0)
    }

    @Test
    fun theAllEntryPlaysTheFirstChannelOfTheFirstCategory() {
        // Channel and parent 1003 stand for the all entry, which resolves to channel 101 under
        // category 11.
        open(1003, 1003)
        assertEquals(101L, player.viewModel.channelId)
        assertEquals(11L, player.viewModel.parentId)
        assertTrue(asked("GET /media/live-101.wav"))
    }

    @Test
    fun anExpiredStreamIsRenewedThroughTheBitRateCallBeforePlaying() {
        open(103, 11)
        // The renewal call names the channel with the string "103" as its id.
        assertTrue(backend.requests().any { it.startsWith("POST /api/live/video") && it.contains("\"id\":\"103\"") })
        assertTrue(asked("GET /media/live-103-renewed.wav"))
        // The first media URL is never fetched, so the renewed one replaced it before playback
        // began.
        assertFalse(backend.requests().any { it.startsWith("GET /media/live-103.wav") })
    }

    @Test
    fun aMembersOnlyChannelIsRefusedByTheServiceAndNothingPlays() {
        // The service's refusal text is shown as a toast, no player is created, and no live media
        // is requested.
        open(202, 12)
        assertEquals("Members only: join to watch this channel", ShadowToast.getTextOfLatestToast())
        assertNull(Jzvd.CURRENT_JZVD)
        assertFalse(backend.requests().any { it.startsWith("GET /media/") && "live-" in it })
    }

    @Test
    fun upAndDownSwitchChannelsAndASingleChannelHasNoMore() {
        open(101, 11)
        // DOWN goes to the next channel in list order, 101 to 102. From 102, two UP presses give
        // 101 and then 103, wrapping from the first channel to the last.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(102L, player.viewModel.channelId)
        assertTrue(asked("GET /media/live-102.wav"))
        press(KeyEvent.KEYCODE_DPAD_UP)
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(103L, player.viewModel.channelId)

        // Channel 301 is the only one in category 13, so DOWN keeps it playing and shows the
        // no-more-channels toast.
        open(301, 13)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(301L, player.viewModel.channelId)
        assertEquals(player.getString(R.string.no_more_channels), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theChannelDialogListsCategoriesAndChannelsAndSwitchesPlayback() {
        open(101, 11)
        // CENTER on the player opens the channel dialog; its right list fills later, so the wait
        // below checks for three rows.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        val channels = dialog<SelectTvChannelFragment>()!!
        assertTrue(AppHost.waitFor { channels.rightRowsAdapter!!.size() == 3 })
        val left = channels.leftRowsAdapter!!
        // The left list is the all entry 1003 followed by categories 11, 12 and 13. The right list
        // opens on the playing channel's category 11, with 101 selected.
        assertEquals(listOf(1003L, 11L, 12L, 13L), (0 until left.size()).map { (left.get(it) as LiveTvCategory).id })
        fun right() = (0 until channels.rightRowsAdapter!!.size()).map { (channels.rightRowsAdapter!!.get(it) as LiveTvChannelSearch).name }
        assertEquals(listOf("World News 24", "City Report", "Business Now"), right())
        assertEquals(101L, channels.rightPresenter!!.selectedId)

        // Focus starts on category 11, so DOWN then CENTER chooses 12 and the right list switches
        // to its channels.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("Sports One", "Fight Night", "Sports Two"), right())
        // Movies, then Sports again: only the chosen category keeps the highlight
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        press(KeyEvent.KEYCODE_DPAD_UP)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // After these moves, category 12 at index 2 is the chosen one; highlighted checks both the
        // row view and its name view, since either may carry the activated state.
        val grid = channels.requireView().findViewById<VerticalGridView>(R.id.vgw_left)
        val rows = (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) as ItemBridgeAdapter.ViewHolder }
        fun highlighted() = rows.map { it.itemView.isActivated || it.itemView.findViewById<View>(R.id.tv_name).isActivated }
        assertEquals(listOf(false, false, true, false), highlighted())
        // the chosen row's view shown again for another category (as when the list reuses it)
        channels.leftPresenter!!.onBindViewHolder(rows[2].viewHolder, left.get(3))
        // Binding the chosen row's holder to category 13 clears its highlight; the next line binds
        // it back to category 12.
        assertEquals(listOf(false, false, false, false), highlighted())
        channels.leftPresenter!!.onBindViewHolder(rows[2].viewHolder, left.get(2))

        // RIGHT enters the channel list on its first entry, 201, and CENTER plays that channel and
        // closes the dialog.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertNull(dialog<SelectTvChannelFragment>()?.dialog?.takeIf { it.isShowing })
        assertEquals(201L, player.viewModel.channelId)
        assertEquals(12L, player.viewModel.parentId)
        assertTrue(asked("GET /media/live-201.wav"))
    }

    @Test
    fun aLongPressInTheChannelDialogFollowsAtTheStandInAndThePlayerFollowsSuit() {
        // Follow requests need a signed-in user with a token the backend issued.
        UserManager.saveUser(User().apply { uid = 7001; token = backend.issueToken(7001) })
        open(102, 11)
        assertFalse(player.viewModel.favorite)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(AppHost.waitFor { dialog<SelectTvChannelFragment>()!!.rightRowsAdapter!!.size() == 3 })
        // the playing channel's row has the selection, so RIGHT lands on it
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // The long press sends attention-update with status true for 102, marks row 1 as followed,
        // and the player's favorite flag follows later.
        press(KeyEvent.KEYCODE_DPAD_CENTER, long = true)

        assertTrue(backend.requests().any { it.startsWith("POST /api/live/attention-update") && it.contains("\"targetId\":102,\"status\":true") })
        val row = dialog<SelectTvChannelFragment>()!!.rightRowsAdapter!!.get(1) as LiveTvChannelSearch
        assertTrue(row.attentionState)
        assertTrue(AppHost.waitFor { player.viewModel.favorite })
    }

    @Test
    fun theClarityDialogListsTheBitRatesAndPlaysTheChosenOne() {
        open(101, 11)
        press(KeyEvent.KEYCODE_MENU)
        // The clarity entries are MovieResult.VideoBean items, checked in the order the dialog
        // holds them.
        val clarities = dialog<SelectTvClarityFragment>()!!.clarityList!!.map { (it as MovieResult.VideoBean).resolutionDescription }
        assertEquals(listOf("1080P", "720P"), clarities)
        // Counting fetches of the same URL before the switch lets the wait below spot the fresh
        // fetch for 720P.
        val before = backend.requests().count { it.startsWith("GET /media/live-101.wav") }

        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // currentKey holds the label of the clarity that was chosen.
        assertEquals("720P", player.getPlayer().jzDataSource.currentKey.toString())
        assertTrue(AppHost.waitFor { backend.requests().count { it.startsWith("GET /media/live-101.wav") } > before })
        assertTrue(playsClip())
    }

    @Test
    fun watchingPastTheThresholdRecordsTheChannelAndAPlaybackErrorIsReportedOnce() {
        UserManager.saveUser(User().apply { uid = 7001; token = backend.issueToken(7001) })
        open(101, 11)
        assertTrue(playsClip())
        // No play record after 8 s of playing, but one after 11.5 s, so the threshold lies between
        // the two.
        AppHost.pass(backend, 8_000)
        assertFalse(backend.requests().any { it.startsWith("POST /api/live/play-record") })
        AppHost.pass(backend, 3_500)
        assertTrue(backend.requests().any { it.startsWith("POST /api/live/play-record {\"channelId\":101}") })

        // a channel whose stream the stand-in has no media for: the player's error is reported once
        open(203, 12)
        // The player fails on 203 and the error is reported without any other step.
        assertTrue(asked("POST /api/live/error-report"))
        assertEquals(Jzvd.STATE_ERROR, player.getPlayer().state)
        // Posting the same URL and code again on video_upload_error must not produce a second
        // report.
        LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java).post(ErrorPlayBean(backend.url("media/live-203.wav"), "2004"))
        AppHost.settle(backend)
        assertEquals(1, backend.requests().count { it.startsWith("POST /api/live/error-report") && it.contains("live-203.wav") && it.contains("\"channelId\":203") })
    }

    @Test
    fun pausingAndResumingThePagePausesAndResumesPlayback() {
        open(101, 11)
        val video = player.getPlayer()
        assertTrue(playsClip())
        // pause and resume change the jzvd state straight away; neither check settles first.
        controller.pause()
        assertEquals(Jzvd.STATE_PAUSE, video.state)
        controller.resume()
        assertEquals(Jzvd.STATE_PLAYING, video.state)
    }

    @Test
    fun backLeavesThePlayerAndReleasesIt() {
        open(101, 11)
        // BACK finishes the activity, and close then destroys it, which leaves CURRENT_JZVD null.
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(player.isFinishing)
        close()
        assertNull(Jzvd.CURRENT_JZVD)
    }
}
