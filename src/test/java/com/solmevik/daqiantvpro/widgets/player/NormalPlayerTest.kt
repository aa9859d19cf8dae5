package com.solmevik.daqiantvpro.widgets.player

import android.graphics.SurfaceTexture
import android.view.Surface
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd

class NormalPlayerTest {

    /** A media interface that decodes nothing: a 60 s video that records where the player seeks. */
    class FakeMedia(jzvd: Jzvd) : JZMediaInterface(jzvd) {
        var seekedTo = -1L
        private var playing = false

        override fun start() { playing = true }
        override fun prepare() {}
        override fun pause() { playing = false }
        override fun isPlaying() = playing
        override fun seekTo(time: Long) { seekedTo = time }
        override fun release() {}
        override fun getCurrentPosition() = 0L
        override fun getDuration() = 60_000L
        override fun setVolume(leftVolume: Float, rightVolume: Float) {}
        override fun setSpeed(speed: Float) {}
        override fun setSurface(surface: Surface?) {}
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {}
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = false
        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }
}
