/*
 * Watches system volume-change broadcasts and reports whether the media stream is audible or
 * silent. registerListener stores the callback and registers an inner receiver. On each broadcast
 * for the music stream, the receiver reads the current music volume from audioManager and calls
 * the stored listener. unregisterListener unregisters that receiver.
 */
package com.solmevik.daqiantvpro.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

class VolumeChangeHelper(context: Context) {
    var context: Context = context
    /**
     * Null when the system service is not an AudioManager; the receiver then reads -1 and reports
     * nothing.
     */
    private var audioManager: AudioManager?
    private var volumeReceiver: VolumeBroadCastReceiver? = null
    private var listener: VolumeChangeListener? = null

    companion object {
        const val volumeChangedAction = "android.media.VOLUME_CHANGED_ACTION";
        const val streamTypeExtra = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    }

    init {
        audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    fun registerListener(volumeChangeListener: VolumeChangeListener) {
        listener = volumeChangeListener
        volumeReceiver = VolumeBroadCastReceiver()
        val intentFilter = IntentFilter();
        intentFilter.addAction(volumeChangedAction);
        volumeReceiver?.let { context.registerReceiver(it, intentFilter) };
    }

    fun unregisterListener() {
        volumeReceiver?.let {
            context.unregisterReceiver(it);
            volumeReceiver = null;
        }
    }

    inner class VolumeBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != null && intent.action == volumeChangedAction) {
                val streamType =
                    intent.getIntExtra(streamTypeExtra, -1)
                if (streamType == AudioManager.STREAM_MUSIC) {//只处理媒体音量的变化
                    val value = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1
                    // Any volume above zero reports audible and exactly zero reports silent; the
                    // -1 fallback reports neither.
                    if (value > 0) {
                        listener?.onVolumeAudible()
                    } else if (value == 0) {
                        listener?.onVolumeSilent()
                    }
                }
            }
        }
    }

    interface VolumeChangeListener {
        fun onVolumeSilent()
        fun onVolumeAudible()
    }
}
