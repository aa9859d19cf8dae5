/*
 * Ties one dpPlayer video view to the activity lifecycle and to the player library's global Jzvd
 * state. initData puts each activity in a shared stack capped at three and finishes the oldest
 * when full. onPause pauses or fully releases the current player depending on its state, and
 * onResume starts it or lets it go on playing. onDestroy takes the activity off the stack, then
 * either releases all videos when the stack is empty or detaches only this player. Subclasses must
 * call super.initData before getPlayer.
 */
package com.solmevik.daqiantvpro.ui.livetvdetail

import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import com.nornelix.base.base.BaseMvvmActivity
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.widgets.player.LivePlayer
import com.solmevik.daqiantvpro.widgets.player.NormalPlayer

abstract class BasePlayerMvvmActivity<VB : ViewBinding, VM : BaseViewModel> : BaseMvvmActivity<VB, VM>() {

    /**
     * Cap on activityStack: with [A, B, C] present, D's initData finishes A, leaving [B, C, D].
     */
    private val maxStackSize = 3
    /**
     * Null until the first onResume or onPause, so subclasses can tell "paused" (false) apart from
     * "not yet known" (null).
     */
    var resumed: Boolean? = null
    private val autoPlay = true

    /**
     * Assigned in initData; calling getPlayer before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dpPlayer: NormalPlayer

    override fun initData() {
        activityStack.let {
            if (it.size >= maxStackSize)
                it.removeAt(0).finish()

            it.add(this)
        }
        dpPlayer = findViewById(R.id.dpPlayer)
    }

    fun getPlayer(): NormalPlayer = dpPlayer

    override fun onBackPressed() {
        // The player takes back only when it is this page's player or any LivePlayer is current,
        // and Jzvd.backPress reports it handled the press.
        if ((Jzvd.CURRENT_JZVD == getPlayer() || Jzvd.CURRENT_JZVD is LivePlayer) && Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        activityStack.let {
            it.remove(this)

            // Defaults to true; a caller passing false keeps videos alive when the last stacked
            // activity closes.
            val release = intent.getBooleanExtra("player_release", true)
            if (it.isEmpty() && release) {
                Jzvd.releaseAllVideos()
                // Returning early skips the per-player cleanup below.
                return
            }
        }

        // Failures in reset or release are printed and ignored, so the global references below are
        // still cleared.
        try {
            getPlayer().reset()
            getPlayer().mediaInterface?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (Jzvd.CURRENT_JZVD == getPlayer()) {
            Jzvd.CURRENT_JZVD = null
        }
        Jzvd.CONTAINER_LIST.remove(getPlayer())
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        if (Jzvd.CURRENT_JZVD == getPlayer()) {
            val jzvd = Jzvd.CURRENT_JZVD
            if (jzvd != null) {
                // In normal screen mode a finished, idle or failed player is released outright
                // rather than paused.
                if (jzvd.screen == Jzvd.SCREEN_NORMAL &&
                    (jzvd.state == Jzvd.STATE_AUTO_COMPLETE || jzvd.state == Jzvd.STATE_NORMAL || jzvd.state == Jzvd.STATE_ERROR)
                ) {
                    Jzvd.releaseAllVideos()
                    getPlayer().onPause()
                    return
                }

                // A player still preparing stays current in the preparing state; any other state
                // is saved in ON_PLAY_PAUSE_TMP_STATE before the media is paused.
                if (jzvd.state == Jzvd.STATE_PREPARING) {
                    Jzvd.setCurrentJzvd(jzvd)
                    Jzvd.CURRENT_JZVD.state = Jzvd.STATE_PREPARING
                } else {
                    Jzvd.ON_PLAY_PAUSE_TMP_STATE = jzvd.state
                    Jzvd.CURRENT_JZVD.onStatePause()
                    Jzvd.CURRENT_JZVD.mediaInterface?.pause()
                }

            }

        }
        getPlayer().onPause()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Playback resumes only with a data source set and no center info showing; a player that
        // is not current starts anew.
        if (!getPlayer().isShowingCenterInfo && getPlayer().jzDataSource != null && autoPlay) {
            if (Jzvd.CURRENT_JZVD != getPlayer()) {
                getPlayer().startVideo()
            } else {
                // A page that is not being destroyed or finished goes on playing; SYSTEM_UI is
                // restored so goOnPlayOnResume cannot leave it changed.
                val savedSystemUi = JZUtils.SYSTEM_UI
                if (!isDestroyed && !isFinishing && window != null) {
                    Jzvd.goOnPlayOnResume()
                }
                JZUtils.SYSTEM_UI = savedSystemUi
            }
        }
        getPlayer().onResume()
    }

    companion object {
        /**
         * Shared by every subclass instance and holds them until their onDestroy removes them.
         */
        val activityStack = ArrayList<FragmentActivity>()
    }
}
