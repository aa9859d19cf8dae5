/*
 * Drives the live TV page of MainActivity with key presses and checks the rows its LiveTvFragment
 * holds, against a StubBackend started for each test, with content providers created as on a
 * device. rows renders each category as "id: channel ids" so expected lists stay short. assertRows
 * waits for the rows because they arrive from other threads, then asserts, so a timeout still
 * shows a readable difference. Changes made elsewhere are made by calling the APIs directly while
 * the activity is stopped, and the rows are checked once it comes back.
 */
package com.solmevik.daqiantvpro

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import account.UserManager
import backend.StubBackend
import com.jeremyliao.liveeventbus.LiveEventBus
import com.nornelix.base.bean.User
import com.nornelix.base.utils.LiveDataBus
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionStateBody
import com.solmevik.daqiantvpro.bean.request.PlayRecordBody
import com.solmevik.daqiantvpro.ui.livetv.LiveTvApi
import com.solmevik.daqiantvpro.ui.livetv.LiveTvFragment
import com.solmevik.daqiantvpro.ui.livetvdetail.LiveTvDetailApi
import kotlinx.coroutines.runBlocking
import com.solmevik.daqiantvpro.ui.livetvdetail.LiveTvDetailActivity
import com.solmevik.daqiantvpro.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The live TV page of MainActivity, with the backend stand-in behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LiveTvPageTest {

    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = AppHost.startBackend()
        AppHost.startProviders()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Saves uid 7001 with a token the backend issued for that id; configure runs after both are
     * set, so it can add fields or override them.
     */
    private fun signIn(configure: User.() -> Unit = {}) =
        UserManager.saveUser(User().apply { uid = 7001; token = backend.issueToken(7001); configure() })

    private fun openPage(): MainActivity {
        val activity = AppHost.launch(MainActivity::class.java).get()
        // settle waits until the first load's requests have finished before any assertion or key
        // press.
        AppHost.settle(backend)
        return activity
    }

    /**
     * first throws NoSuchElementException when no LiveTvFragment has been added yet.
     */
    private val MainActivity.page get() = supportFragmentManager.fragments.first { it is LiveTvFragment } as LiveTvFragment

    /** Each row as "id: channel ids", as the page's adapter holds them. */
    private fun MainActivity.rows(): List<String> = (0 until page.rowsAdapter!!.size()).map { i ->
        val row = page.rowsAdapter!!.get(i) as LiveTvCategory
        "${row.id}: ${row.channels.orEmpty().joinToString(",") { it.id.toString() }}"
    }

    /** The rows come from the stand-in on other threads: waits for them, then compares. */
    private fun assertRows(activity: MainActivity, expected: List<String>) {
        AppHost.waitFor { activity.rows() == expected }
        assertEquals(expected, activity.rows())
    }

    /**
     * Collects the text of visible TextViews depth first, skipping whole subtrees that are not
     * shown and views with empty text, so the order follows the view tree.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun aGuestSeesTheMostViewedRowWithItsAllTile() {
        val activity = openPage()

        // A guest gets the single row 1003. Its entry 1003 is the "All channels" tile, and the
        // four other ids are the named tiles that follow it.
        assertRows(activity, listOf("1003: 1003,201,101,301,202"))
        assertEquals(
            listOf("Most viewed", "All channels", "Sports One", "World News 24", "Classic Cinema", "Fight Night"),
            shownTexts(activity.page.binding.vgh)
        )
    }

    @Test
    fun enterOnAChannelTileOpensThePlayerOnThatChannelAndRow() {
        val activity = openPage()
        // DOWN moves into the row, RIGHT moves from the All tile to channel 201, and CENTER opens
        // that channel.
        AppHost.press(activity.window, KeyEvent.KEYCODE_DPAD_DOWN)
        AppHost.press(activity.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        AppHost.press(activity.window, KeyEvent.KEYCODE_DPAD_CENTER)

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LiveTvDetailActivity::class.java.name, started.component!!.className)
        assertEquals(201L, started.getLongExtra("channelId", 0))
        // parentId is the id of the row the tile sits in, here 1003.
        assertEquals(1003L, started.getLongExtra("parentId", 0))
    }

    @Test
    fun theEmptyLayoutShowsWhenTheServiceFailsAndItsRefreshBringsTheRowsBack() {
        // With the backend down, the first load fails and the empty layout takes focus, so the
        // CENTER press below lands on its refresh button.
        backend.stop()
        val activity = openPage()
        val empty = activity.page.binding.layoutEmpty
        assertEquals(View.VISIBLE, empty.root.visibility)
        assertTrue(empty.tvRefresh.isFocused)

        // startBackend points api.base.url at the new instance before refresh is pressed.
        backend = AppHost.startBackend()
        AppHost.press(activity.window, KeyEvent.KEYCODE_DPAD_CENTER)
        AppHost.settle(backend)
        assertRows(activity, listOf("1003: 1003,201,101,301,202"))
        assertEquals(View.GONE, empty.root.visibility)
    }

    @Test
    fun aSignedInUserUnfollowsWithALongPressAndTheRowsFollowOnReturn() {
        signIn()
        val controller = AppHost.launch(MainActivity::class.java)
        AppHost.settle(backend)
        val activity = controller.get()
        // Signed in, rows 1001 and 1002 follow the most-viewed row; channel 101 appears in both
        // 1003 and 1002.
        assertRows(activity, listOf("1003: 1003,201,101,301,202", "1001: 102", "1002: 101,201"))

        // Three DOWN presses reach row 1002, whose first tile is 101. The long press unfollows
        // 101, so it leaves row 1002 while the most-viewed row keeps it.
        repeat(3) { AppHost.press(activity.window, KeyEvent.KEYCODE_DPAD_DOWN) }
        AppHost.press(activity.window, KeyEvent.KEYCODE_DPAD_CENTER, long = true)
        AppHost.settle(backend)
        assertRows(activity, listOf("1003: 1003,201,101,301,202", "1001: 102", "1002: 201"))
        assertTrue(backend.requests().any { it.startsWith("POST /api/live/attention-update") && it.contains("\"targetId\":101") })

        // Watched and followed elsewhere meanwhile (the player page): back on the page, both rows follow.
        backend.requestsSinceLastMark()
        // The page is stopped while the APIs are called directly, so only the reload on restart
        // can bring the changes in.
        controller.pause().stop()
        AppHost.settle(backend)
        runBlocking {
            LiveTvDetailApi().addPlayRecord(PlayRecordBody(301))
            LiveTvApi().setAttentionState(LiveTvAttentionStateBody("official", 102, true))
        }
        controller.restart().resume()
        AppHost.settle(backend)
        // 301 joins row 1001 and 102 joins row 1002, each at the front of its row.
        assertRows(activity, listOf("1003: 1003,201,101,301,202", "1001: 301,102", "1002: 102,201"))
    }

    @Test
    fun aFirstFollowOfAUserWithOnlyTheMostViewedRowShowsItsRowOnReturn() {
        // a user with no history and no follows: the most-viewed row alone
        UserManager.saveUser(User().apply { uid = 7002; token = backend.issueToken(7002) })
        // Row 1002 is absent on the first load and must appear on return, after the most-viewed
        // row.
        val controller = AppHost.launch(MainActivity::class.java)
        AppHost.settle(backend)
        val activity = controller.get()
        assertRows(activity, listOf("1003: 1003,201,101,301,202"))

        controller.pause().stop()
        runBlocking { LiveTvApi().setAttentionState(LiveTvAttentionStateBody("official", 102, true)) }
        controller.restart().resume()
        AppHost.settle(backend)
        assertRows(activity, listOf("1003: 1003,201,101,301,202", "1002: 102"))
    }

    @Test
    fun signInSignOutAndParentalControlsReloadTheRows() {
        val activity = openPage()

        signIn()
        // The user is saved before login_success is posted, so the reload the event starts runs
        // with that user's token.
        LiveDataBus.instance.get("login_success").postValue(1)
        AppHost.settle(backend)
        assertTrue(AppHost.waitFor { activity.rows().size == 3 })

        // With privacy lock 1 and rating 12, the reload leaves channel 202 out of the most-viewed
        // row, which then has four entries.
        signIn { userPrivacyLockStatus = 1; rating = 12 }
        LiveEventBus.get("parental_controls", Boolean::class.java).post(true)
        AppHost.settle(backend)
        assertTrue(AppHost.waitFor { activity.rows().firstOrNull() == "1003: 1003,201,101,301" })

        // The user is cleared before logout is posted, so the reload runs as a guest and returns
        // to the single row.
        UserManager.clearUser()
        LiveDataBus.instance.get("logout").postValue("1")
        AppHost.settle(backend)
        assertRows(activity, listOf("1003: 1003,201,101,301,202"))
    }
}
