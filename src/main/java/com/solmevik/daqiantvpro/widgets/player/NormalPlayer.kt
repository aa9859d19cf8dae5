package com.solmevik.daqiantvpro.widgets.player

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import cn.jzvd.JZUtils
import cn.jzvd.JzvdStd
import com.solmevik.daqiantvpro.R
import util.Logger

/**
 * The app's jzvd player: remote keys, an on-player toast, a speed label and a premium mark, mute
 * and speed that outlive the media interface (jzvd makes a new one for every start), and the
 * page's [JzVideoListener].
 */
open class NormalPlayer : JzvdStd {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var jzVideoListener: JzVideoListener? = null

    /** Set by the film page when the chosen clarity is a premium one. */
    protected var premium = false

    private var muted = false
    private var speed = 1f

    protected lateinit var subtitleView: TextView
    private lateinit var speedView: TextView
    private lateinit var brandsView: View
    private lateinit var toastView: TextView
    private val hideToastTask = Runnable { hideToast() }

    override fun getLayoutId(): Int = R.layout.layout_normal_player

    override fun init(context: Context) {
        super.init(context)
        subtitleView = findViewById(R.id.tv_player_subtitle)
        speedView = findViewById(R.id.tv_player_speed)
        brandsView = findViewById(R.id.tv_player_brands)
        toastView = findViewById(R.id.tv_player_toast)
        // The remote's keys go to the page, which hands them to onKeyDown: no view of the player
        // takes the focus (and with it OK as a click).
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /** True while the error notice with its retry button covers the player. */
    val isShowingCenterInfo: Boolean
        get() = mRetryLayout.visibility == View.VISIBLE

    /**
     * The page's listener sees each key first. Then OK toggles playback and back goes to the page's
     * back handling (the pages send keys here instead of handling them themselves).
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (jzVideoListener?.onKeyDown(keyCode, event) == true) return true
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                clickStart()
                true
            }
            KeyEvent.KEYCODE_BACK -> {
                JZUtils.scanForActivity(context)?.onBackPressed()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /** Public for the film page, which leaves full screen through it. */
    public override fun clickBack() {
        super.clickBack()
    }

    /** Jzvd's own test before a network video starts: not on Wi-Fi and the tip not yet accepted. */
    fun shouldShowWifiTipDialog(): Boolean {
        val url = jzDataSource?.currentUrl?.toString() ?: return false
        return !url.startsWith("file") && !url.startsWith("/") &&
            !JZUtils.isWifiConnected(context) && !WIFI_TIP_DIALOG_SHOWED
    }

    /** Shows the mobile-data tip when needed (accepting it starts the video); true when shown. */
    fun showWifiDialogIfNeeded(): Boolean = shouldShowWifiTipDialog().also { if (it) showWifiDialog() }

    /** Mutes the player, as for the page's trailer; full screen turns the sound back on. */
    fun setSystemMute(mute: Boolean) {
        muted = mute
        applyAudio()
    }

    fun setSpeed(speed: Float, label: String) {
        this.speed = speed
        applyAudio()
        setSpeedView(label, speed == 1f)
    }

    fun setSpeedView(text: String, hide: Boolean) {
        speedView.text = text
        speedView.visibility = if (hide) View.GONE else View.VISIBLE
    }

    private fun applyAudio() {
        val volume = if (muted) 0f else 1f
        mediaInterface?.setVolume(volume, volume)
        mediaInterface?.setSpeed(speed)
    }

    /** Shows [text] for [duration] ms; with [isShowBtn] its clickable parts take the remote. */
    fun playToast(text: SpannableStringBuilder, duration: Long, isShowBtn: Boolean) {
        removeCallbacks(hideToastTask)
        toastView.text = text
        toastView.movementMethod = if (isShowBtn) LinkMovementMethod.getInstance() else null
        toastView.isFocusable = isShowBtn
        toastView.visibility = View.VISIBLE
        if (isShowBtn) {
            // The toast's buttons are the one part of the player the remote can focus.
            descendantFocusability = FOCUS_AFTER_DESCENDANTS
            toastView.requestFocus()
        }
        postDelayed(hideToastTask, duration)
    }

    fun hideToast() {
        removeCallbacks(hideToastTask)
        toastView.visibility = View.GONE
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /** One log line per user action, e.g. `playback_action action=back target=detail_page`. */
    fun recordPlaybackAction(action: String, vararg extras: Pair<String, Any?>) {
        Logger.info("playback_action action=$action" + extras.joinToString("") { " ${it.first}=${it.second}" })
    }

    /** The page's pause: the premium mark is hidden. */
    fun onPause() {
        brandsView.visibility = View.GONE
    }

    /** The page's resume: the premium mark shows again for a premium clarity. */
    fun onResume() {
        brandsView.visibility = if (premium) View.VISIBLE else View.GONE
    }

    internal fun showSubtitle(text: CharSequence) {
        subtitleView.text = text
    }

    override fun onPrepared() {
        applyAudio()
        super.onPrepared()
    }

    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        setSystemMute(false)
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        jzVideoListener?.onStateChanged(state)
    }

    override fun onStatePause() {
        super.onStatePause()
        jzVideoListener?.onStateChanged(state)
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        jzVideoListener?.onStateChanged(state)
    }

    override fun onStateError() {
        super.onStateError()
        jzVideoListener?.onStateChanged(state)
    }

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        jzVideoListener?.onProgress(progress, position, duration)
    }
}
