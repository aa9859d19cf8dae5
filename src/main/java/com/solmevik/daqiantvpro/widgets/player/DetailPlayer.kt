package com.solmevik.daqiantvpro.widgets.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.ViewModel
import util.Logger

/**
 * The film page's player: the trailer look of the small player, subtitles, the clarity label,
 * the premium mark and the buffering indicator.
 */
class DetailPlayer : NormalPlayer {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** The film page's view model, set by the page. */
    var viewModel: ViewModel? = null

    /** Back to the small trailer player: the picture alone, without controls or subtitles. */
    fun setTrailerView() {
        topContainer.visibility = View.INVISIBLE
        bottomContainer.visibility = View.INVISIBLE
        startButton.visibility = View.INVISIBLE
        setSubtitleViewVisible(false)
    }

    fun setSubtitleViewVisible(visible: Boolean) {
        subtitleView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the premium mark while the chosen clarity is a premium one. */
    fun setPremiumBrands(premium: Boolean) {
        this.premium = premium
        onResume()
    }

    /** A film prepared ahead (startPreloading) starts once ready: no ad plays before it here. */
    override fun onPrepared() {
        super.onPrepared()
        if (preloading) startVideoAfterPreloading()
    }

    /** Ads are switched off in this build: nothing is shown. */
    fun showRewardAds() {
        Logger.info("reward ads: off")
    }

    /** The clarity label shows the data source's current key, e.g. "1080P". */
    fun updateClarityTxt() {
        clarity.text = jzDataSource?.currentKey?.toString().orEmpty()
    }

    /** The next episode is being fetched: the loading indicator shows until the caller clears it. */
    fun checkNext() = updateBufferingState(true)

    fun updateBufferingState(buffering: Boolean) {
        loadingProgressBar.visibility = if (buffering) View.VISIBLE else View.GONE
    }

    /**
     * The episode's track and subtitle data were refreshed: the clarity label is updated, and after
     * a switch the subtitles stay hidden until [setTrackSubtitle] applies the new selection.
     */
    fun setNewData(isSwitch: Boolean) {
        updateClarityTxt()
        if (isSwitch) setSubtitleViewVisible(false)
    }

    /** Subtitles show when the data source carries a selected subtitle or track (its `objects`). */
    fun setTrackSubtitle() {
        setSubtitleViewVisible(!jzDataSource?.objects.isNullOrEmpty())
    }
}
