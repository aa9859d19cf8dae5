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
import com.solmevik.daqiantvpro.widgets.player.NormalPlayerTest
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilmPlaybackTest {

    private lateinit var backend: StubBackend
    private lateinit var pages: FilmPages
    private lateinit var page: FilmDetailActivity
    private val player get() = page.viewModel.dpPlayer

    @Before
    fun start() {
        backend = AppHost.startBackend()
        AppHost.startProviders()
        AppHost.onWifi()
        pages = FilmPages(backend)
    }

    @After
    fun stop() {
        Jzvd.releaseAllVideos()
        backend.stop()
    }

    private fun open(id: Long, historyTime: Long = 0) {
        page = pages.open(id) { if (historyTime > 0) putExtra("history_time", historyTime) }
        AppHost.pass(backend, 500)
    }

    private fun play() {
        pages.click(page.binding.btnPlay)
        AppHost.pass(backend, 1_000)
    }

    private fun back() {
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        AppHost.pass(backend, 1_000)
    }

    /** Until ExoPlayer (on its own threads) asked the stand-in for [path], at most 10 s. */
    private fun requested(path: String): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (pages.sent(path).isEmpty() && System.currentTimeMillis() < end) AppHost.pass(backend, 250)
        return pages.sent(path).isNotEmpty()
    }

    private fun playing() = player.jzDataSource?.currentUrl?.toString()

    @Test
    fun playButtonPlaysTheFilmFullScreenWithTheUrlOfThePlayInfo() {
        open(11)
        play()
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen)
        assertEquals(backend.url("media/film-11-1101-720.m3u8"), playing())
        assertEquals(0L, player.seekToInAdvance)
        assertTrue(requested("/media/film-11-1101-720.m3u8"))
    }

    @Test
    fun resumePointIsTheHistoryTimeExtraElseTheSavedWatchHistory() {
        open(11, historyTime = 120)
        play()
        assertEquals(115_000L, player.seekToInAdvance)
        Jzvd.releaseAllVideos()
        val app = RuntimeEnvironment.getApplication()
        AppDatabase.getInstance(app).playerHistoryDao()
            .insert(PlayerHistoryEntity(0, 0, 12, 1201, 0, 600, System.currentTimeMillis(), "Night Train", 6000, 2))
        open(12)
        play()
        assertEquals(595_000L, player.seekToInAdvance)
    }

    @Test
    fun premiumEpisodeIsNotPlayedAndABlacklistedFilmPostsItsDownloadUrl() {
        open(13)
        play()
        assertEquals("Premium members only", ShadowToast.getTextOfLatestToast())
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)
        assertNull(playing())
        open(14)
        play()
        assertEquals(backend.url("media/app-update.apk"), page.viewModel.errorLiveData.value)
        assertNull(playing())
    }

    @Test
    fun choosingAnEpisodePlaysItReportsTheOldOneAndMovesTheListsMark() {
        pages.signIn()
        open(20)
        play()
        val list = page.episodeFragment!!.binding.rootEpisode
        backend.requestsSinceLastMark()
        pages.click(pages.cell(list, "3"))
        AppHost.pass(backend, 1_000)
        assertEquals(backend.url("media/film-20-2003-720.m3u8"), playing())
        assertTrue(backend.requestsSinceLastMark().any { it.startsWith("POST /api/film/history/save") && "\"eid\":\"2001\"" in it })
        assertTrue(pages.cell(list, "3").isActivated)
        assertFalse(pages.cell(list, "1").isActivated)
    }

    @Test
    fun finishedEpisodeIsFollowedByTheNextUntilTheLast() {
        open(20)
        play()
        player.onStateAutoComplete()
        AppHost.pass(backend, 1_000)
        assertEquals(backend.url("media/film-20-2002-720.m3u8"), playing())
        assertTrue(pages.cell(page.episodeFragment!!.binding.rootEpisode, "2").isActivated)

        page.viewModel.changeEpisode(119)
        AppHost.pass(backend, 1_000)
        val asked = pages.sent("film/video-info").size
        player.onStateAutoComplete()
        AppHost.pass(backend, 1_000)
        assertEquals(asked, pages.sent("film/video-info").size)
    }

    @Test
    fun trailerPlaysMutedInThePageAndComesBackAfterTheFilm() {
        open(11)
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen)
        assertEquals(backend.url("media/titbit-901.m3u8"), playing())
        assertTrue(page.viewModel.ignoreProgress)
        assertTrue(requested("/media/titbit-901.m3u8"))
        play()
        assertFalse(page.viewModel.ignoreProgress)
        back()
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen)
        assertEquals(backend.url("media/titbit-901.m3u8"), playing())
        assertTrue(page.viewModel.ignoreProgress)
        assertEquals(View.VISIBLE, player.visibility)
    }

    @Test
    fun skipIntroPromptSeeksPastTheOpeningAndTheChoiceIsKept() {
        open(20)
        play()
        AppHost.pass(backend, 3_000)
        val toast = player.findViewById<TextView>(R.id.tv_player_toast)
        assertTrue(toast.text.toString(), toast.isShown && toast.text.startsWith("Skip the opening?"))
        val media = NormalPlayerTest.FakeMedia(player).also { player.mediaInterface = it }
        // "Yes" with the remote: the prompt has the focus, DOWN selects its first button, OK chooses it
        assertTrue(toast.isFocused)
        AppHost.press(page.window, KeyEvent.KEYCODE_DPAD_DOWN)
        AppHost.press(page.window, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(90_000L, media.seekedTo)
        assertTrue(MMKV.defaultMMKV().getBoolean("skip_begin20", false))

        page.viewModel.changeEpisode(1)
        AppHost.pass(backend, 4_000)
        assertEquals(90_000L, player.seekToInAdvance)
        assertTrue(toast.text.startsWith("Skipping the opening."))
    }

    @Test
    fun backFromFullScreenSavesTheProgressAndReleasesThePlayback() {
        pages.signIn()
        open(20)
        play()
        player.setSpeed(1.5f, "1.5x")
        backend.requestsSinceLastMark()
        back()
        assertTrue(backend.requestsSinceLastMark().any { it.startsWith("POST /api/film/history/save") && "\"mid\":\"20\"" in it })
        assertNull(Jzvd.CURRENT_JZVD)
        assertNull(page.viewModel.getProgressTask())
        assertEquals(View.GONE, player.findViewById<View>(R.id.tv_player_speed).visibility)
        assertTrue(page.binding.btnPlay.isFocused)
        assertEquals(View.VISIBLE, page.binding.sdvDetailCover.visibility)
        assertEquals(View.INVISIBLE, player.visibility)
    }

    @Test
    fun pausingThePagePausesPlaybackAndResumingRestoresWhatItWasDoing() {
        open(20)
        play()
        player.onStatePlaying()
        pages.controller.pause()
        assertEquals(Jzvd.STATE_PAUSE, player.state)
        pages.controller.resume()
        assertEquals(Jzvd.STATE_PLAYING, player.state)
        // paused by the user: it stays paused when the page comes back
        player.onStatePause()
        pages.controller.pause()
        pages.controller.resume()
        assertEquals(Jzvd.STATE_PAUSE, player.state)
    }

    @Test
    fun playbackErrorIsReportedWithTheFilmsIdsOnceForEachCodeAndUrl() {
        open(20)
        play()
        assertTrue(requested("film/video-error"))
        val report = pages.sent("film/video-error").single()
        assertTrue(report, "\"episodeId\":\"2001\"" in report && "\"movieId\":\"20\"" in report && "3003" in report)
        val bus = LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java)
        bus.post(ErrorPlayBean(playing()!!, "3003"))
        bus.post(ErrorPlayBean(backend.url("media/other.m3u8"), "4001"))
        AppHost.pass(backend, 500)
        assertEquals(1, pages.sent("film/video-error").size)
        bus.post(ErrorPlayBean(playing()!!, "4001"))
        AppHost.pass(backend, 500)
        assertEquals(2, pages.sent("film/video-error").size)
    }

    @Test
    fun adsAskTheAdStandInWhichSaysOffAndTheFilmPlaysWithoutThem() {
        pages.signIn()
        open(11)
        assertEquals(1, pages.sent("ads/state").size)
        assertTrue(pages.sent("ads/banners").single().contains("[1031,1063,1019,1092]"))
        assertTrue(pages.sent("ads/user-groups").isEmpty())
        assertFalse(AdsCache.isOn())
        assertFalse(page.viewModel.adsEnabled2)
        play()
        assertEquals(backend.url("media/film-11-1101-720.m3u8"), playing())
    }
}
