/*
 * Robolectric tests that drive the film detail page the way a TV remote would, and check its jzvd
 * player against the scripted backend: which URL it plays, where it seeks, what it asks for and
 * what it reports. Each test starts a fresh backend, the providers and Wi-Fi in start, then opens
 * a page through FilmPages. Between steps it lets time pass with AppHost.pass, so that answers and
 * player ticks arrive before the checks. stop releases every jzvd player before the backend stops.
 */
package com.solmevik.daqiantvpro.ui.film

import ads.AdsCache
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import backend.StubBackend
import cn.jzvd.Jzvd
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.AppHost
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.localsave.room.AppDatabase
import com.solmevik.daqiantvpro.localsave.room.entity.PlayerHistoryEntity
import com.tencent.mmkv.MMKV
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * At xhdpi, 960x540 dp is a 1920x1080 pixel television screen. NATIVE graphics mode has
 * Robolectric use real Android graphics instead of its legacy shadows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilmPlaybackTest {

    private lateinit var backend: StubBackend
    private lateinit var pages: FilmPages
    private lateinit var page: FilmDetailActivity
    /**
     * This is read through a getter each time, because page is replaced when a test opens a second
     * film.
     */
    private val player get() = page.viewModel.dpPlayer

    @Before
    fun start() {
        backend = AppHost.startBackend()
        AppHost.startProviders()
        AppHost.onWifi()
        // FilmPages clears the user's loaded-permissions flag when it is built, so it is made
        // after the app and backend are up.
        pages = FilmPages(backend)
    }

    @After
    fun stop() {
        // Jzvd.CURRENT_JZVD is static, so it is not tied to one page; releasing all players here
        // ends this test's playback.
        Jzvd.releaseAllVideos()
        backend.stop()
    }

    private fun open(id: Long, historyTime: Long = 0) {
        // The history_time extra is added only when it is positive, so the default 0 opens the
        // page with no extra and leaves the saved watch history to set the resume point.
        page = pages.open(id) { if (historyTime > 0) putExtra("history_time", historyTime) }
        AppHost.pass(backend, 500)
    }

    private fun play() {
        // FilmPages.click already settles the looper and idles 600 ms; the extra second lets the
        // play-info answer arrive and the player start.
        pages.click(page.binding.btnPlay)
        AppHost.pass(backend, 1_000)
    }

    private fun back() {
        // A back press is sent as key down and then key up, as a remote sends it.
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        AppHost.pass(backend, 1_000)
    }

    /** Until ExoPlayer (on its own threads) asked the stand-in for [path], at most 10 s. */
    private fun requested(path: String): Boolean {
        val end = System.currentTimeMillis() + 10_000
        // Looper time does not run ExoPlayer's threads, so real time bounds the loop while 250 ms
        // steps of looper time keep the page going.
        while (pages.sent(path).isEmpty() && System.currentTimeMillis() < end) AppHost.pass(backend, 250)
        return pages.sent(path).isNotEmpty()
    }

    /**
     * This is null while no data source is set, which the premium and blacklisted cases check.
     */
    private fun playing() = player.jzDataSource?.currentUrl?.toString()

    /** Until the player plays the stand-in's clip (jzvd's playing state), at most 10 s. */
    private fun playsClip() = AppHost.waitFor { player.state == Jzvd.STATE_PLAYING }

    /** The clip plays, a little past [ms] (where the player seeked to when it started). */
    private fun assertPlaysFrom(ms: Long) {
        assertTrue(playsClip())
        val at = player.currentPositionWhenPlaying
        // The window starts at ms and allows 3 s of play before the check. For example, with ms
        // 115 000 a position of 116 400 passes and 119 000 fails.
        assertTrue("at $at", at in ms..ms + 3_000)
    }

    @Test
    fun playButtonPlaysTheFilmFullScreenWithTheUrlOfThePlayInfo() {
        open(11)
        play()
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen)
        // on Wi-Fi the episode plays at 1080, which the free plan's cap (from 1080) leaves out: 720
        assertTrue(pages.sent("film/video-info").single().contains("\"resolution\":\"720\""))
        // The URL has the form film-<film>-<episode>-<resolution>: here film 11, its first episode
        // 1101, at 720.
        assertEquals(backend.url("media/film-11-1101-720.wav"), playing())
        // With no history, the player starts at the beginning of the film.
        assertEquals(0L, player.seekToInAdvance)
        assertTrue(playsClip())
        // the position moves with the time that passes
        val before = player.currentPositionWhenPlaying
        AppHost.pass(backend, 2_000)
        // After 2 s the position should have moved by 2 000 ms, give or take 500, so anything from
        // 1 500 to 2 500 passes.
        assertEquals(2_000.0, (player.currentPositionWhenPlaying - before).toDouble(), 500.0)
    }

    @Test
    fun resumePointIsTheHistoryTimeExtraElseTheSavedWatchHistory() {
        open(11, historyTime = 120)
        play()
        // A history_time of 120 gives a start near 115 000 ms, five seconds earlier.
        assertPlaysFrom(115_000)
        // The player is released so that the second page starts from a stopped player.
        Jzvd.releaseAllVideos()
        val app = RuntimeEnvironment.getApplication()
        AppDatabase.getInstance(app).playerHistoryDao()
            .insert(PlayerHistoryEntity(0, 0, 12, 1201, 0, 600, System.currentTimeMillis(), "Night Train", 6000, 2))
        // There is no extra here, so the 600 in the row above sets the start, five seconds back as
        // before: 595 000 ms.
        open(12)
        play()
        assertPlaysFrom(595_000)
    }

    @Test
    fun premiumEpisodeIsNotPlayedAndABlacklistedFilmPostsItsDownloadUrl() {
        open(13)
        play()
        assertEquals("Premium members only", ShadowToast.getTextOfLatestToast())
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)
        // The denied episode never reaches the player.
        assertNull(playing())
        // Film 14 is answered as blacklisted. Its download URL goes to errorLiveData instead of a
        // stream.
        open(14)
        play()
        assertEquals(backend.url("media/app-update.apk"), page.viewModel.errorLiveData.value)
        assertNull(playing())
    }

    @Test
    fun choosingAnEpisodePlaysItReportsTheOldOneAndMovesTheListsMark() {
        // The user signs in because the history reports checked below go to an endpoint that needs
        // a user.
        pages.signIn()
        open(20)
        play()
        val list = page.episodeFragment!!.binding.rootEpisode
        // This call only sets the mark, so the checks below see just the requests that follow it.
        backend.requestsSinceLastMark()
        pages.click(pages.cell(list, "3"))
        AppHost.pass(backend, 1_000)
        assertEquals(backend.url("media/film-20-2003-720.wav"), playing())
        // The report names 2001, the episode that was playing before the switch.
        assertTrue(backend.requestsSinceLastMark().any { it.startsWith("POST /api/film/history/save") && "\"eid\":\"2001\"" in it })
        // isActivated marks the chosen episode: cell 3 is on and cell 1 is off.
        assertTrue(pages.cell(list, "3").isActivated)
        assertFalse(pages.cell(list, "1").isActivated)
        // the next report, on back, names the episode that plays now
        back()
        assertTrue(backend.requestsSinceLastMark().any { it.startsWith("POST /api/film/history/save") && "\"eid\":\"2003\"" in it })
    }

    @Test
    fun finishedEpisodeIsFollowedByTheNextUntilTheLast() {
        // a series of three clips of 4 s: each that ends is followed by the next
        open(16)
        play()
        assertEquals(backend.url("media/film-16-1601-720.wav"), playing())
        // Each clip lasts 4 s, so 5 s is enough for the first to end and the next to be fetched.
        AppHost.pass(backend, 5_000)
        assertEquals(backend.url("media/film-16-1602-720.wav"), playing())
        assertTrue(playsClip())
        // The list's mark follows the automatic switch to episode 2.
        assertTrue(pages.cell(page.episodeFragment!!.binding.rootEpisode, "2").isActivated)
        AppHost.pass(backend, 5_000)
        assertEquals(backend.url("media/film-16-1603-720.wav"), playing())
        // The count is taken while the last episode plays, so the check below shows that no
        // further episode was asked for.
        val asked = pages.sent("film/video-info").size
        AppHost.pass(backend, 5_000)
        assertEquals(Jzvd.STATE_AUTO_COMPLETE, player.state)
        assertEquals(asked, pages.sent("film/video-info").size)
    }

    @Test
    fun trailerPlaysMutedInThePageAndComesBackAfterTheFilm() {
        open(11)
        // On opening, film 11's trailer (titbit 901) plays inside the page, not full screen.
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen)
        assertEquals(backend.url("media/titbit-901.wav"), playing())
        // ignoreProgress is true while the trailer plays, false once the film plays, and true
        // again after back.
        assertTrue(page.viewModel.ignoreProgress)
        assertTrue(playsClip())
        assertTrue(pages.sent("film/video-error").isEmpty())
        play()
        assertFalse(page.viewModel.ignoreProgress)
        back()
        // Leaving the film brings back the in-page mode, the trailer's URL and a visible player.
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen)
        assertEquals(backend.url("media/titbit-901.wav"), playing())
        assertTrue(page.viewModel.ignoreProgress)
        assertEquals(View.VISIBLE, player.visibility)
    }

    @Test
    fun skipIntroPromptSeeksPastTheOpeningAndTheChoiceIsKept() {
        open(20)
        play()
        assertTrue(playsClip())
        // The skip prompt shows 3 s into the episode.
        AppHost.pass(backend, 3_000)
        val toast = player.findViewById<TextView>(R.id.tv_player_toast)
        assertTrue(toast.text.toString(), toast.isShown && toast.text.startsWith("Skip the opening?"))
        // "Yes" with the remote: the prompt has the focus, DOWN selects its first button, OK chooses it
        assertTrue(toast.isFocused)
        // AppHost.press delivers the keys through the page's window, as a remote would.
        AppHost.press(page.window, KeyEvent.KEYCODE_DPAD_DOWN)
        AppHost.press(page.window, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(AppHost.waitFor { player.currentPositionWhenPlaying >= 90_000 })
        // The choice is stored under skip_begin followed by the film id, 20 here.
        assertTrue(MMKV.defaultMMKV().getBoolean("skip_begin20", false))

        // Another episode of the same film starts at 90 000 without asking, because the choice was
        // kept.
        page.viewModel.changeEpisode(1)
        AppHost.pass(backend, 1_000)
        assertPlaysFrom(90_000)
        AppHost.pass(backend, 3_000)
        // The prompt now announces the skip instead of asking.
        assertTrue(toast.text.startsWith("Skipping the opening."))
    }

    @Test
    fun backFromFullScreenSavesTheProgressAndReleasesThePlayback() {
        pages.signIn()
        open(20)
        play()
        assertTrue(playsClip())
        // After 4 s of play, the saved time falls within the 4 to 6 s that the regex allows.
        AppHost.pass(backend, 4_000)
        // A speed is set so the check below can show that back hides the speed label.
        player.setSpeed(1.5f, "1.5x")
        backend.requestsSinceLastMark()
        back()
        // saved with the position reached, in seconds
        val saved = backend.requestsSinceLastMark().single { it.startsWith("POST /api/film/history/save") && "\"mid\":\"20\"" in it }
        // The time may be quoted or not, and \b keeps a longer number from matching its first
        // digit: "time":"5" and "time":5 match, "time":45 does not.
        assertTrue(saved, Regex("\"time\":\"?([4-6])\\b").containsMatchIn(saved))
        assertNull(Jzvd.CURRENT_JZVD)
        assertNull(page.viewModel.getProgressTask())
        assertEquals(View.GONE, player.findViewById<View>(R.id.tv_player_speed).visibility)
        // Focus returns to the play button, and the cover shows while the player is invisible.
        assertTrue(page.binding.btnPlay.isFocused)
        assertEquals(View.VISIBLE, page.binding.sdvDetailCover.visibility)
        assertEquals(View.INVISIBLE, player.visibility)
    }

    @Test
    fun pausingThePagePausesPlaybackAndResumingRestoresWhatItWasDoing() {
        open(20)
        play()
        assertTrue(playsClip())
        // The controller runs the activity's onPause, which pauses the playing clip.
        pages.controller.pause()
        assertEquals(Jzvd.STATE_PAUSE, player.state)
        pages.controller.resume()
        // The page paused playback, so resuming the page plays it again.
        assertEquals(Jzvd.STATE_PLAYING, player.state)
        // paused by the user: it stays paused when the page comes back
        player.onStatePause()
        pages.controller.pause()
        pages.controller.resume()
        assertEquals(Jzvd.STATE_PAUSE, player.state)
    }

    @Test
    fun playbackErrorIsReportedWithTheFilmsIdsOnceForEachCodeAndUrl() {
        // a film whose file the stand-in has none of: the stream's 404 fails the player
        open(15)
        play()
        assertTrue(requested("film/video-error"))
        val report = pages.sent("film/video-error").single()
        // The single report carries the episode id, the film id and code 2004.
        assertTrue(report, "\"episodeId\":\"1501\"" in report && "\"movieId\":\"15\"" in report && "2004" in report)
        val bus = LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java)
        // Code 2004 for the playing URL was already reported, and code 4001 comes with a URL that
        // is not playing, so neither adds a report.
        bus.post(ErrorPlayBean(playing()!!, "2004"))
        bus.post(ErrorPlayBean(backend.url("media/other.wav"), "4001"))
        AppHost.pass(backend, 500)
        assertEquals(1, pages.sent("film/video-error").size)
        // A new code for the playing URL counts as new, which makes the second report.
        bus.post(ErrorPlayBean(playing()!!, "4001"))
        AppHost.pass(backend, 500)
        assertEquals(2, pages.sent("film/video-error").size)
    }

    @Test
    fun adsAskTheAdStandInWhichSaysOffAndTheFilmPlaysWithoutThem() {
        pages.signIn()
        open(11)
        // There is one ads/state request, and each placement answers with enable false (AdRoutes),
        // so AdsCache stays off.
        assertEquals(1, pages.sent("ads/state").size)
        // The banner request lists these four placement ids, in this order.
        assertTrue(pages.sent("ads/banners").single().contains("[1031,1063,1019,1092]"))
        assertTrue(pages.sent("ads/user-groups").isEmpty())
        assertFalse(AdsCache.isOn())
        // The 45-minute full-screen ad is off as well, and play goes straight to the film's URL.
        assertFalse(page.viewModel.fullScreen45MinAdsEnabled)
        play()
        assertEquals(backend.url("media/film-11-1101-720.wav"), playing())
    }
}
