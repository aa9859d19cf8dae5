/*
 * Each prepare builds a fresh ExoPlayer, and onSurfaceTextureAvailable calls prepare for the first
 * texture. Player.Listener callbacks become jzvd calls: the first READY becomes onPrepared, a
 * later READY or BUFFERING becomes buffering info, and ENDED becomes completion. The last URL and
 * the attempt count live in the companion, shared by all instances. Release drops the player and
 * the saved texture, so the next surface starts over.
 */
package com.solmevik.daqiantvpro.widgets.player

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import java.util.UUID
import okhttp3.OkHttpClient
import util.Logger

/**
 * The jzvd media interface on media3 ExoPlayer. It plays the data source's current URL, sending
 * the source's header map with every request, over OkHttp with the playback SSL setup, logs
 * video codec events through [PlayerCodecDiagnostics], and reports back to the player on the main
 * thread. A failure is also posted on LiveEventBus "video_upload_error" for the page's report.
 * Only progressive media is read: the build has no media3 HLS module.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaInterface(jzvd), Player.Listener {

    private var player: ExoPlayer? = null
    private var prepared = false
    private var traceId = ""

    override fun prepare() {
        val source = jzvd.jzDataSource
        val url = source.currentUrl.toString()
        // This counts repeated prepares of one URL: preparing A three times gives attempts 1, 2
        // and 3, and preparing B next resets the count to 1.
        attempt = if (url == lastUrl) attempt + 1 else 1
        lastUrl = url
        // A new trace id for each prepare ties the codec diagnostics and the error log line to one
        // attempt.
        traceId = UUID.randomUUID().toString()
        // This is reset so that this player's first READY is reported as onPrepared, not as
        // buffering end.
        prepared = false
        val diagnostics = PlayerCodecDiagnostics(traceId, url) { Logger.log(TAG, it) }
        // The codec adapter factory is wrapped, so codecs this player creates go through the
        // diagnostics.
        val renderers = object : DefaultRenderersFactory(jzvd.context) {
            override fun getCodecAdapterFactory(): MediaCodecAdapter.Factory =
                diagnostics.wrap(super.getCodecAdapterFactory())
        }
        // A missing header map becomes an empty one, so requests still go out, just without extra
        // properties.
        val http = OkHttpDataSource.Factory(client).setDefaultRequestProperties(source.headerMap.orEmpty())
        player = ExoPlayer.Builder(jzvd.context, renderers)
            .setMediaSourceFactory(ProgressiveMediaSource.Factory(http))
            .build().also {
                diagnostics.playerId = Integer.toHexString(System.identityHashCode(it))
                it.addListener(this)
                it.repeatMode = if (source.looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
                // With a saved texture the picture goes onto it now; otherwise it waits for
                // setSurface.
                SAVED_SURFACE?.let { texture -> it.setVideoSurface(Surface(texture)) }
                it.setMediaItem(MediaItem.fromUri(url))
                it.prepare()
            }
    }

    override fun start() {
        player?.play()
    }

    override fun pause() {
        player?.pause()
    }

    override fun isPlaying(): Boolean = player?.isPlaying == true

    override fun seekTo(time: Long) {
        player?.seekTo(time)
    }

    override fun release() {
        val current = player ?: return
        // Clearing the saved texture makes the next onSurfaceTextureAvailable prepare again
        // instead of reattaching the old texture.
        SAVED_SURFACE = null
        player = null
        current.removeListener(this)
        current.release()
    }

    override fun getCurrentPosition(): Long = player?.currentPosition ?: 0

    /**
     * Before prepare or after release both getters report 0, and an unknown duration
     * (C.TIME_UNSET) also becomes 0.
     */
    override fun getDuration(): Long = player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        // ExoPlayer has one volume, so left and right are averaged: 0 and 1 give 0.5.
        player?.volume = (leftVolume + rightVolume) / 2
    }

    override fun setSpeed(speed: Float) {
        player?.setPlaybackSpeed(speed)
    }

    override fun setSurface(surface: Surface?) {
        player?.setVideoSurface(surface)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> if (prepared) {
                jzvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
            } else {
                prepared = true
                jzvd.onPrepared()
            }
            Player.STATE_BUFFERING -> if (prepared) jzvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
            Player.STATE_ENDED -> jzvd.onCompletion()
        }
    }

    override fun onRenderedFirstFrame() {
        jzvd.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Width is scaled by the pixel aspect ratio; for example, 720 wide at a ratio of 1.5 is
        // reported as 1080.
        jzvd.onVideoSizeChanged((videoSize.width * videoSize.pixelWidthHeightRatio).toInt(), videoSize.height)
    }

    override fun onEvents(player: Player, events: Player.Events) {
        jzvd.setBufferProgress(player.bufferedPercentage)
    }

    /**
     * The cues of one group are joined one per line, and a cue without text adds an empty line; a
     * player that is not a NormalPlayer shows no subtitles.
     */
    override fun onCues(cueGroup: CueGroup) {
        (jzvd as? NormalPlayer)?.showSubtitle(cueGroup.cues.joinToString("\n") { it.text ?: "" })
    }

    override fun onPlayerError(error: PlaybackException) {
        val url = jzvd.jzDataSource?.currentUrl?.toString().orEmpty()
        // The trace id and attempt in this line let a failing retry be matched with its prepare.
        Logger.error(TAG, "play failed ${PlaybackRetryLogContext(traceId, attempt)} code=${error.errorCode} url=$url: ${error.message}")
        LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java)
            .post(ErrorPlayBean(url, error.errorCode.toString()))
        jzvd.onError(error.errorCode, 0)
    }

    /** As jzvd's own media interfaces: the first surface prepares, later ones get the saved one. */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface
            prepare()
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE!!)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false keeps the texture alive after its view goes away, so it can be reattached
     * later.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    private companion object {
        const val TAG = "JZMediaExo"

        /** One client for all playback: system roots plus the extra roots of [PlaybackSslHelper]. */
        val client: OkHttpClient by lazy {
            // The client is built on first use and shared by every player, so all playback uses
            // one connection pool and SSL setup.
            OkHttpClient.Builder().also { PlaybackSslHelper.configurePlaybackSsl(it) }.build()
        }

        /** The URL prepared last and how many prepares in a row it has had (retries count up). */
        var lastUrl = ""
        /**
         * The count sits in the companion so it survives the new JZMediaExo that each start
         * creates.
         */
        var attempt = 0
    }
}
