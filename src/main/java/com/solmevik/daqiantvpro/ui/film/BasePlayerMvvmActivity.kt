/*
 * Base activity for video screens that keeps a process-wide list of open instances, caps it at
 * three by finishing the oldest, and ties the NormalPlayer view to the activity lifecycle.
 * dpPlayer is lateinit, so initData must have run before the back, pause, resume and destroy hooks
 * use it. onPause stores the player state in Jzvd's static fields, and onResume reads them back to
 * keep playback paused, play again or restart preparing.
 */
package com.solmevik.daqiantvpro.ui.film

import androidx.fragment.app.FragmentActivity

import cn.jzvd.JZUtils
import cn.jzvd.Jzvd

import com.nornelix.base.base.BaseMvvmActivity
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.widgets.player.NormalPlayer

import androidx.viewbinding.ViewBinding

abstract class BasePlayerMvvmActivity<VB : ViewBinding, VM : BaseViewModel> : BaseMvvmActivity<VB, VM>() {

    private val maxActivities = 3
    private val autoResume = true

    protected lateinit var dpPlayer: NormalPlayer

    companion object {
        @JvmField
        val activityStack = ArrayList<Any>()
    }

    override fun initData() {
        //最多保留3个播放页面，超出时关闭最早的页面
        if (activityStack.size >= maxActivities) {
            // With three entries, opening a fourth removes and finishes index 0, the earliest
            // added, before this one is appended, so the size stays at three.
            val firstActivity = activityStack.removeAt(0)
            (firstActivity as FragmentActivity).finish()
        }
        activityStack.add(this) //每次进入压入

        dpPlayer = findViewById(R.id.dpPlayer)
    }

    override fun onBackPressed() {
        //jzvd在横屏时只会退出横屏
        if (Jzvd.CURRENT_JZVD == dpPlayer) {
            if (Jzvd.backPress())
                return
        }
        super.onBackPressed()
    }

    final override fun onDestroy() {
        super.onDestroy()
        activityStack.remove(this)

        // A launching intent without this extra counts as true, so only an explicit false keeps
        // the other screens' playback alive.
        val playerRelease = intent.getBooleanExtra("player_release", true)

        //直到所有的页面都销毁了，执行释放动作
        if (activityStack.isEmpty() && playerRelease) {
            Jzvd.releaseAllVideos()
        } else {
            // Otherwise only this screen's player is reset and its engine released, then unhooked
            // from Jzvd's static current player and container list; teardown exceptions are only
            // logged.
            try {
                dpPlayer.reset()
                dpPlayer.mediaInterface?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (Jzvd.CURRENT_JZVD == dpPlayer) Jzvd.CURRENT_JZVD = null
            Jzvd.CONTAINER_LIST.remove(dpPlayer)
        }
    }

    override fun onPause() {
        super.onPause()
        if (Jzvd.CURRENT_JZVD == dpPlayer && Jzvd.CURRENT_JZVD != null) {
            val jzvd = Jzvd.CURRENT_JZVD
            if (jzvd.screen == Jzvd.SCREEN_NORMAL) {
                // A normal-screen player that finished, never started or failed has nothing to
                // resume, so all videos are released and no state is saved.
                if (jzvd.state == Jzvd.STATE_AUTO_COMPLETE || jzvd.state == Jzvd.STATE_NORMAL || jzvd.state == Jzvd.STATE_ERROR) {
                    Jzvd.releaseAllVideos()
                    return
                }
            }
            // A player that is still preparing stays registered with that state, so onResume calls
            // startVideo on it again.
            if (jzvd.state == Jzvd.STATE_PREPARING) {
                Jzvd.setCurrentJzvd(jzvd)
                Jzvd.CURRENT_JZVD.state = Jzvd.STATE_PREPARING
            } else {
                // onResume reads this saved state: a player that was paused stays paused, any other
                // plays again; then it resets it to 0.
                Jzvd.ON_PLAY_PAUSE_TMP_STATE = jzvd.state
                Jzvd.CURRENT_JZVD.onStatePause()
                Jzvd.CURRENT_JZVD.mediaInterface?.pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Nothing resumes while the center info shows or before a data source is set.
        if (dpPlayer.isShowingCenterInfo || dpPlayer.jzDataSource == null) {
            return
        }
        //自动播放
        if (autoResume) {
            // When another player or none is current, this screen starts its own video afresh
            // instead of resuming.
            if (Jzvd.CURRENT_JZVD != dpPlayer) {
                dpPlayer.startVideo()
                return
            }

            //处理完后恢复进入时的SYSTEM_UI值
            val systemUi = JZUtils.SYSTEM_UI
            if (isDestroyed || isFinishing || window == null) return
            if (Jzvd.CURRENT_JZVD != null) {
                when (Jzvd.CURRENT_JZVD.state) {
                    Jzvd.STATE_PAUSE -> {
                        if (Jzvd.ON_PLAY_PAUSE_TMP_STATE == Jzvd.STATE_PAUSE) {
                            Jzvd.CURRENT_JZVD.onStatePause()
                            Jzvd.CURRENT_JZVD.mediaInterface.pause()
                        } else {
                            Jzvd.CURRENT_JZVD.onStatePlaying()
                            Jzvd.CURRENT_JZVD.mediaInterface.start()
                        }
                        Jzvd.ON_PLAY_PAUSE_TMP_STATE = 0
                    }

                    Jzvd.STATE_PREPARING -> {
                        Jzvd.CURRENT_JZVD.startVideo()
                    }
                }

                // Fullscreen playback has to hide the status bar and system UI again on return.
                if (Jzvd.CURRENT_JZVD.screen == Jzvd.SCREEN_FULLSCREEN) {
                    JZUtils.hideStatusBar(this)
                    JZUtils.hideSystemUI(this)
                }
            }
            JZUtils.SYSTEM_UI = systemUi
        }
    }
}
