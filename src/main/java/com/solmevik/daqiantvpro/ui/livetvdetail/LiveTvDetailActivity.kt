/*
 * Shows and plays one live TV channel chosen by the ids in the intent. initData asks the view
 * model for the channel, and detailLiveData hands it to playChannel, or keeps it in pendingChannel
 * until onResume when the page is paused. playChannel checks the expiry of the selected video and
 * either requests renewed addresses, which return through videoLiveData and call playChannel
 * again, or sets up or switches the player. currentVideoIndex picks the clarity and is reset when
 * a different channel arrives.
 */
package com.solmevik.daqiantvpro.ui.livetvdetail

import android.view.KeyEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.solmevik.daqiantvpro.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.LiveTvChannelDetailBean
import com.solmevik.daqiantvpro.bean.SelectionBitRateBean
import com.solmevik.daqiantvpro.bean.event.LiveTvAttentionStateEvent
import com.solmevik.daqiantvpro.databinding.ActivityLiveTvDetailBinding
import com.solmevik.daqiantvpro.widgets.player.JZMediaExo
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import helper.ExpiryChecker
import util.Logger

class LiveTvDetailActivity : BasePlayerMvvmActivity<ActivityLiveTvDetailBinding, LiveTvDetailViewModel>() {

    /**
     * Last channel received, kept so onResume and videoLiveData can play it again.
     */
    internal var pendingChannel: LiveTvChannelDetailBean? = null
    /**
     * Index into the channel's videos and the data source's URL map; out-of-range values fall back
     * to 0 in playChannel.
     */
    internal var currentVideoIndex: Int = 0
    private var retryCount = 0
    private var needsReload = false
    private var bitRates: List<SelectionBitRateBean>? = null


    private var isFirstLoad = true
    private var isFirstPlay = true
    private var isFirstFocus = true

    private val viewModelLazy: Lazy<LiveTvDetailViewModel> = ViewModelLazy(
        LiveTvDetailViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )

    override fun initData() {
        super.initData()

        // Missing extras become 0.
        val channelId = intent.getLongExtra("channelId", DEFAULT_VALUE.toLong())
        val parentId = intent.getLongExtra("parentId", DEFAULT_VALUE.toLong())
        Logger.log("initCurrentData===222===parentId==${parentId}==channelId==${channelId}")
        viewModel.channelId = channelId
        viewModel.parentId = parentId



        // videoListener is built during construction, before initData runs, so it is never null
        // here.
        getPlayer().jzVideoListener = videoListener
        viewModel.loadLanguages(this)

        LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java)
            .observe(this) {
                viewModel.uploadErrorReport(this, it)
            }


        window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->

        }
        viewModel.detailLiveData.observe(this, Observer {
            val channel = it ?: return@Observer
            // Another channel starts at its first clarity; its clarities are its bit rates.
            if (channel.id != pendingChannel?.id) currentVideoIndex = 0
            bitRates = channel.videos?.map { video -> SelectionBitRateBean(video.resolutionDescription) }
            pendingChannel = channel
            // False means paused, so playing waits for onResume; null, before the first resume,
            // plays at once.
            if (resumed == false) needsReload = true else playChannel(channel)
        })

        viewModel.videoLiveData.observe(this, Observer {
            // The renewed stream: its clarities with fresh addresses replace the expired ones.
            val channel = pendingChannel ?: return@Observer
            // A response without videos leaves the old list in place.
            if (!it?.videos.isNullOrEmpty()) channel.videos = it!!.videos
            playChannel(channel)
        })

        viewModel.loadingLiveData.observe(this, Observer {
        })

        LiveEventBus.get("live_tv_attention_state", LiveTvAttentionStateEvent::class.java)
            .observe(this) {
                // Only events for this page's channel id refresh the favourite state.
                if (it.id == viewModel.channelId) viewModel.loadFavoriteState()
            }

        // For channel id 1003 no detail or favourite request is made.
        if (channelId != 1003L) {
            viewModel.loadChannelDetail(this, channelId, null)
            viewModel.loadFavoriteState()
        }
    }

    /**
     * Returns null when there are no videos; otherwise every clarity name maps to the first
     * video's URL, e.g. bitRates [720P, 1080P] gives {720P: url0, 1080P: url0}. LinkedHashMap
     * keeps bitRates order, so currentUrlIndex lines up with it, but duplicate names collapse into
     * one key.
     */
    private fun buildDataSource(channelDetail: LiveTvChannelDetailBean): JZDataSource? {
        val videos = channelDetail.videos
        if (videos.isNullOrEmpty()) return null

        // Throws if the first video has no URL.
        val videoUrl = videos[0].videoUrl!!

        val dataSource = JZDataSource(
            LinkedHashMap<String, String?>().apply {
                if (!bitRates.isNullOrEmpty()) {
                    bitRates!!.forEach {
                        put(it.trackName, videoUrl)
                    }
                } else {
                    // Without bitRates there is a single entry under the "auto" label.
                    put(getString(R.string.live_tv_detail_auto), videoUrl)
                }
            },
            channelDetail.name
        )
        dataSource.currentUrlIndex = currentVideoIndex
        dataSource.headerMap = channelDetail.headerParameters
        return dataSource
    }

    override val viewModel: LiveTvDetailViewModel
        get() = viewModelLazy.value

    private val videoListener: LiveTvPlayerListener = LiveTvPlayerListener(this)

    override fun onLowMemoryRelease(level: Long, availableMemory: Long) {
        super.onLowMemoryRelease(level, availableMemory)
        // The coroutine is tied to the activity lifecycle, so it is cancelled once the activity is
        // destroyed.
        lifecycleScope.launch {
            if (isActive) {
                Glide.get(this@LiveTvDetailActivity).clearMemory()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key goes to the player, and the activity's default key handling is never reached.
        return getPlayer().onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Runs after the base onResume has set resumed to true, so playChannel here is allowed to
        // start the video.
        if (needsReload) {
            pendingChannel?.let { playChannel(it) }
            needsReload = false
        }
    }

    internal fun playChannel(channelDetail: LiveTvChannelDetailBean) {
        val videos = channelDetail.videos
        if (videos.isNullOrEmpty()) return

        // E.g. index 2 with two videos resets to 0.
        if (videos.size <= currentVideoIndex) {
            currentVideoIndex = 0
        }

        val currentVideo = videos[currentVideoIndex]

        val channelId = channelDetail.id
        val resolution = currentVideo.resolution
        val expireTime = currentVideo.expireTime

        // Renewal needs both an id and a resolution; without them the expired address is played
        // anyway.
        if (ExpiryChecker.isExpired(expireTime) && channelId != null && resolution != null) {
            viewModel.loadVideo(
                this,
                channelId,
                resolution
            )
            return
        }

        val dataSource = buildDataSource(channelDetail)
        if (dataSource != null) {
            // A player that is not current is set up in its present screen mode (normal if -1) and
            // starts only when not paused and no Wi-Fi dialog is shown; the current player just
            // switches to the new source with changeUrl.
            if (getPlayer() != Jzvd.CURRENT_JZVD) {
                getPlayer().setUp(
                    dataSource,
                    if (getPlayer().screen != -1) getPlayer().screen else Jzvd.SCREEN_NORMAL,
                    JZMediaExo::class.java
                )
                if (resumed != false && !getPlayer().showWifiDialogIfNeeded()) {
                    getPlayer().startVideo()
                }
            } else {
                getPlayer().changeUrl(dataSource, 0)
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

}
