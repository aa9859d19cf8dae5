package com.solmevik.daqiantvpro.widgets.player

import android.app.Activity
import android.graphics.SurfaceTexture
import android.view.KeyEvent
import android.view.Surface
import cn.jzvd.JZDataSource
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd
import com.solmevik.daqiantvpro.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class NormalPlayerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun <P : NormalPlayer> show(player: P): P = player.also { activity.setContentView(it) }

    @After
    fun release() {
        Jzvd.releaseAllVideos()
    }

    @Test
    fun startedVideoIsRequestedFromTheBackendWithTheSourceHeaders() {
        val backend = AppHost.startBackend()
        try {
            val player = show(NormalPlayer(activity))
            val source = JZDataSource(backend.url("media/film-1.m3u8"), "Film")
            source.headerMap = hashMapOf("Referer" to "https://tv.example/")
            player.setUp(source, Jzvd.SCREEN_NORMAL, JZMediaExo::class.java)
            player.startVideo()
            // ExoPlayer loads on its own threads: the host runs until the request came or 10 s passed
            val end = System.currentTimeMillis() + 10_000
            while ("GET /media/film-1.m3u8" !in backend.requests() && System.currentTimeMillis() < end) {
                AppHost.settle(backend, 500)
            }
            assertTrue(backend.requests().toString(), "GET /media/film-1.m3u8" in backend.requests())
            assertEquals("https://tv.example/", backend.headersOf("/media/film-1.m3u8")["referer"])
        } finally {
            backend.stop()
        }
    }

    @Test
    fun remoteKeysSeekWithinTheVideoAndLeaveTheRestToThePageOrItsBack() {
        val player = show(NormalPlayer(activity))
        val media = play(player, position = 55_000)
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null))
        assertEquals(60_000L, media.seekedTo)
        media.position = 4_000
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null))
        assertEquals(0L, media.seekedTo)

        // the page's listener sees keys first; what it takes the player leaves alone
        player.jzVideoListener = object : JzVideoListener {
            override fun onKeyDown(keyCode: Int, event: KeyEvent?) = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        }
        media.seekedTo = -1
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null))
        assertEquals(-1L, media.seekedTo)

        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null))
        assertEquals(Jzvd.STATE_PAUSE, player.state)

        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, null))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun liveStreamLeavesLeftAndRightToThePage() {
        val player = show(LivePlayer(activity))
        val media = play(player, position = 30_000)
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null))
        assertEquals(-1L, media.seekedTo)
    }

    @Test
    fun muteAndSpeedOutliveTheMediaInterfaceAndFullScreenHasSound() {
        val player = show(NormalPlayer(activity))
        player.setSystemMute(true)
        player.setSpeed(1.5f, "1.5x")
        var media = play(player, position = 0)
        assertEquals(0f, media.volumeSet)
        assertEquals(1.5f, media.speedSet)

        player.setUp(JZDataSource("http://tv.example/b.mp4", "B"), Jzvd.SCREEN_FULLSCREEN, FakeMedia::class.java)
        media = play(player, position = 0)
        assertEquals(1f, media.volumeSet)
        assertEquals(1.5f, media.speedSet)
    }

    /** Starts [player] on a stand-in media interface and brings it to playing at [position]. */
    private fun play(player: NormalPlayer, position: Long): FakeMedia {
        if (player.jzDataSource == null) {
            player.setUp(JZDataSource("http://tv.example/a.mp4", "A"), Jzvd.SCREEN_NORMAL, FakeMedia::class.java)
        }
        player.startVideo()
        player.onPrepared()
        player.onStatePlaying()
        return (player.mediaInterface as FakeMedia).also { it.position = position }
    }

    /** A media interface that decodes nothing: a 60 s video that records what the player asks. */
    class FakeMedia(jzvd: Jzvd) : JZMediaInterface(jzvd) {
        var position = 0L
        var seekedTo = -1L
        var volumeSet = -1f
        var speedSet = -1f
        private var playing = false

        override fun start() { playing = true }
        override fun prepare() {}
        override fun pause() { playing = false }
        override fun isPlaying() = playing
        override fun seekTo(time: Long) { seekedTo = time }
        override fun release() {}
        override fun getCurrentPosition() = position
        override fun getDuration() = 60_000L
        override fun setVolume(leftVolume: Float, rightVolume: Float) { volumeSet = leftVolume }
        override fun setSpeed(speed: Float) { speedSet = speed }
        override fun setSurface(surface: Surface?) {}
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {}
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = false
        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }
}
