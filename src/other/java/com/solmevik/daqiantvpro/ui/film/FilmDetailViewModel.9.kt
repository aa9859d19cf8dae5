package com.solmevik.daqiantvpro.ui.film

import a8.AccountPrefs
import a8.Logger
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.SpeedBean
import com.solmevik.daqiantvpro.bean.TrackBean
import com.solmevik.daqiantvpro.bean.TracksTree
import com.solmevik.daqiantvpro.bean.request.LibraryStateBody
import com.solmevik.daqiantvpro.bean.respon.AdsStateBean
import com.solmevik.daqiantvpro.bean.respon.BannerBean
import com.solmevik.daqiantvpro.bean.respon.GroupSpecialConfigBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import java.util.concurrent.atomic.AtomicBoolean
import s7.ApiResult

@androidx.media3.common.util.UnstableApi
class FilmDetailViewModel : BaseViewModel() {
    
    var episodeIndex: Int? = null

    var autoPlay = false

    var ignoreProgress = false

    var playStartTime = 0L

    var hasShownPrompt = false

    private var dismissCallback: (() -> Unit)? = null

    var fullMovieSent = false

    var isCompleted = false

    var lastAdTime = 0L

    private var banner: BannerBean? = null

    var activity: FragmentActivity? = null

    private var adsState: AdsStateBean? = null

    lateinit var movie: MovieResult.MovieBean

    private var specialConfig: GroupSpecialConfigBean? = null

    var languageId: Long? = null

    var autoPlay2 = false

    var adsFlag = false

    var lastClarity: Int? =null

    var lastTrackIndex: Int? = null

    var isPlaying = false

    var movieId = 0L

    var fullScreen = false

    var durationMs = 0L

    var autoPlay3 = false

    val bannerViewModelLazy: Lazy<FilmBannerViewModel> = lazy {
        FilmBannerViewModel()
    }

    val displayHelperLazy: Lazy<FilmDisplayHelper> = lazy {
        FilmDisplayHelper()
    }

    val playActionHelperLazy: Lazy<FilmPlayActionHelper> = lazy {
        FilmPlayActionHelper()
    }

    val startTime = 0L

    lateinit var movieLiveData: MutableLiveData<Pair<Boolean, MovieResult.MovieBean>>

    var isLoggedIn: Boolean? =null

    lateinit var loadingLiveData2: MutableLiveData<Boolean>

    lateinit var toastLiveData: MutableLiveData<String>

    var isCurrentResolution = false

    lateinit var loadingLiveData: MutableLiveData<Boolean>

    var isReady = false

    var isFinished = false

    var adsEnabled2 = false

    var adIntervalMinutes = 0

    private lateinit var adsShownFlag: AtomicBoolean

    var adCountdown = 0

    lateinit var stateLiveData: MutableLiveData<ControlState>

    var changedEpisodeId = 0L

    lateinit var lastErrorUrl: String

    lateinit var episodeTitle: String

    lateinit var controlLiveData: MutableLiveData<Boolean>

    /**
     * The speed value is coloured by a span starting at the space after the opening text and
     * running to the end of the value. With a 4-character opening and the value "1.5x", the span
     * covers indices 4 to 9.
     */
    fun buildSpeedToast(context: Context, speedItem: SpeedBean): SpannableStringBuilder {
        val playerOpen = context.getString(R.string.player_toast_open)
        val playerSpeed = context.getString(R.string.player_toast_speed)
        val speedText = playerOpen + " " + speedItem.getText() + " " + playerSpeed
        val builder = SpannableStringBuilder(speedText)
        
        val speedColor = context.resources.getColor(R.color.player_speed_txt)
        val start = playerOpen.length
        val end = start + speedItem.getText().length + 1
        
        builder.setSpan(
            ForegroundColorSpan(speedColor),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    /**
     * The duration is in seconds and is cut to whole minutes before the lookup. The result is
     * multiplied by 60, so 5400 s is passed as 90 and a returned 45 is stored as 2700. When
     * adsState is null, the previous value is kept.
     */
    fun initFull45AdTime(duration: Int) {
        Logger.log("initFull45AdTime==duration==${duration}===fullScreen45MinAdsState==${adsEnabled2}")
        // The special config takes precedence. This path returns early, so the closing log line is
        // not written.
        if (specialConfig != null){
            val spc = specialConfig ?: return
            adsState?.let { adIntervalMinutes = it.getFull45MinTimeSpecial(duration / 60, spc) * 60 }
            return
        }
        adsState?.let { adIntervalMinutes = it.getFull45MinTime(duration / 60) * 60 }
        Logger.log("initFull45AdTime==intervalTime==${adIntervalMinutes}")
    }

    /**
     * This flag is shared by every instance in the process, not held per screen.
     */
    companion object {
        private var shouldShowPrompt = false
        fun isFlagSet(): Boolean = shouldShowPrompt
        fun setFlag(value: Boolean) { shouldShowPrompt = value }
    }

    /**
     * Negative positions are clamped to 0. Watch time is reported only for a current video whose
     * isPreview() is exactly false. History is saved even when there is no current video.
     */
    fun reportPlayProgress(currentPosition: Int){
        if (ignoreProgress)return
        val seconds = if (currentPosition < 0) 0 else currentPosition
        getCurrentVideo2()?.let {
            if (it.isPreview() == false) {
                reportWatchTime(seconds)
            }
        }
        saveWatchHistory(seconds)
    }

    /**
     * Returns null when there is no current episode. The first value is -1 unless a selected track
     * has its own video.
     */
    fun buildTrackTriple(): Triple<Long, List<TrackBean>, List<TrackBean>?>? {
        val episode = getCurrentEpisode() ?: return null
        val tracksTree = TracksTree(episode)
        val trackList = ArrayList<TrackBean>()
        var selectedTrackId = -1L
        if (!tracksTree.getTracks().isNullOrEmpty()) {
            var hasSelected = false
            tracksTree.getTracks()?.forEach { bean ->
                Logger.log("language===2222===isDefault==${bean.isDefault()}===isSelected==${bean.isSelected()}==existIndividualVideo===${bean.getExistIndividualVideo()}===subtitles==${bean.getSubtitles()}")
                if (bean.isSelected()) {
                    hasSelected = true
                    if (bean.getExistIndividualVideo() == true) {
                        selectedTrackId = bean.getId()
                        if (!bean.getSubtitles().isNullOrEmpty()) {
                            var hasSubtitleSelected = false
                            bean.getSubtitles()?.forEach { subtitle ->
                                if (subtitle.isSelected() == true) {
                                    hasSubtitleSelected = true
                                }
                                // A subtitle missing its language id, title or url is left out of
                                // the list.
                                val languageId = subtitle.getLanguageId()
                                val title = subtitle.getTitle()
                                val url = subtitle.getUrl()
                                if (languageId != null && title != null && url != null) {
                                    val trackBean = TrackBean(
                                        languageId,
                                        title,
                                        false,
                                        subtitle.isSelected() == true,
                                        url,
                                        subtitle,
                                        null,
                                        null
                                    )
                                    trackList.add(trackBean)
                                }
                            }
                            // The "off" entry goes first and is selected only when none of the
                            // track's subtitles is.
                            trackList.add(
                                0,
                                TrackBean(
                                    startTime,
                                    DqApplication.instance.appContext()
                                        .getString(R.string.player_subtitle_off),
                                    false,
                                    !hasSubtitleSelected,
                                    "",
                                    "",
                                    null,
                                    null
                                )
                            )
                        }
                    }
                }
            }
            // With no track selected, default tracks are marked selected on the shared episode
            // data. selectedTrackId and the list built in this call are not changed.
            if (!hasSelected) {
                tracksTree.getTracks()?.forEach { bean ->
                    if (bean.isDefault()) {
                        bean.setSelected(true)
                    }
                }
            }
        }
        // The episode-level subtitles are used only when no selected track has its own video. If
        // such a track has no subtitles, the list is returned empty.
        if (selectedTrackId == -1L && !tracksTree.getSubtitles().isNullOrEmpty()) {
            var hasSubtitleSelected = false
            tracksTree.getSubtitles()?.forEach { subtitle ->
                if (subtitle.isSelected()) {
                    hasSubtitleSelected = true
                }
            }
            trackList.add(
                TrackBean(
                    startTime,
                    DqApplication.instance.appContext()
                        .getString(R.string.player_subtitle_off),
                    false,
                    !hasSubtitleSelected,
                    "",
                    "",
                    null,
                    null
                )
            )
            trackList.addAll(tracksTree.getSubtitles()!!)
        }
        return Triple(selectedTrackId, trackList, tracksTree.getTracks())
    }

    fun resetProgress() {
        reportProgressDefault(null, 0L)
    }

    /**
     * This only stores the callback; nothing runs until the callback is invoked.
     */
    fun scheduleOpeningTimeToast(episodeIndex: Int?, episode: MovieResult.EpisodeBean) {
        dismissCallback = {
            if (!isLoaded2()) {
                // The toast is posted 3 s later and shown for 6 s. It is skipped when episodeIndex
                // is 2 or when there is no positive opening time.
                getDpPlayer().postDelayed({
                    if ((episodeIndex == null || episodeIndex != 2) &&
                        episode.getEpisodeOpeningTime() != null &&
                        episode.getEpisodeOpeningTime()!! > 0
                    ) {
                        if (isWatched()){
                            getToastInfo().postValue(
                                PlayUiState(
                                    buildWatchedToast(getDpPlayer().context, true),
                                    6000L
                                )
                            )
                        }else{
                            getToastInfo().postValue(
                                PlayUiState(
                                    buildSkipToast(getDpPlayer().context, true, episode),
                                    6000L
                                )
                            )
                        }
                    }
                }, 3000L)
                // The callback clears itself once a toast is scheduled, so it schedules at most
                // once.
                dismissCallback = null
            }
        }
    }

    /**
     * Preview time is in seconds and shown as whole minutes; a null becomes 0. For example, 300
     * shows 5.
     */
    fun createVipToast(context: Context): SpannableStringBuilder {
        val format = context.getString(R.string.player_toast_subscribe_vip_tip)
        val formatted = String.format(format, (movie.getPreviewTime() ?: 0) / 60)
        
        // An ImageSpan needs bounds to draw. A missing drawable throws at the !! below.
        val vipIcon = ContextCompat.getDrawable(context, R.drawable.ic_user_name_premium_vip)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
        
        val builder = SpannableStringBuilder()
        // The icon replaces character 0. The text spans start at index 2, so the space at index 1
        // keeps the default size and acts as a gap.
        builder.append("   ")
        builder.append(formatted)
        
        builder.setSpan(
            ImageSpan(vipIcon!!, ImageSpan.ALIGN_BASELINE),
            0, 1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        
        val textSize = spToPx(context, 28)
        builder.setSpan(
            AbsoluteSizeSpan(textSize, false),
            2, builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        val vipColor = Color.parseColor("#B3B3B3")
        builder.setSpan(
            ForegroundColorSpan(vipColor),
            2, builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        builder.setSpan(
            VipSuperscriptSpan(),
            2, builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        return builder
    }

    /**
     * Reached when the title is already added. A missing token throws here before any state
     * changes.
     */
    fun toggleLibrary(p: Context?) {
        val token = AccountPrefs.getToken(p)
        val body = LibraryStateBody(movieId.toString(), token!!)
        // The UI is switched to the new state before the request. Failure and the error handler
        // refresh the episode data to restore the real state.
        postFavoriteState(false, true)
        launch({
            val result = getFilmLibraryBridge().updateState(body)
            if (result is ApiResult.Success) {
                getToastStr().postValue(p?.getString(R.string.home_lib_cancel))
                return@launch
            }
            if (result is ApiResult.Failure) {
                getToastStr().postValue(result.exception.msg)
                refreshEpisodeBridge(true, false)
                return@launch
            }
        }, { refreshEpisodeBridge(true, false) }, {}, false)
    }

    /**
     * 604800000 ms is 7 days. Times in the future, and diffs of exactly 7 days or more, give
     * false.
     */
    fun isUpdateDue(updateTime: Long): Boolean {
        val diff = System.currentTimeMillis() - updateTime
        return diff > 0L && diff < 604800000L
    }

    @JvmName("onSubscribeClick")
    fun onSubscribeClick(context: Context?) {
        val state = stateLiveData.value
        // A null state is treated as not added.
        if (state != null && state.getAdded()) {
            toggleLibrary(context)
        } else {
            addToLibrary(context)
        }
    }

    @JvmName("selectSubtitleLanguage")
    fun selectSubtitleLanguage(languageId: Long?, existIndividualVideoId: Long) {
        selectLanguage(languageId, existIndividualVideoId)
        getCurrentEpisode()?.let { episode ->
            if (existIndividualVideoId != -1L) {
                episode.getTracks()?.forEach { trackBean ->
                    val trackLanguageId = trackBean.getLanguageId()
                    if (trackLanguageId != null && existIndividualVideoId == trackLanguageId) {
                        trackBean.getSubtitles()?.forEach { subtitle ->
                            subtitle.setSelected(subtitle.getLanguageId() == languageId)
                        }
                    }
                }
            } else {
                episode.getSubtitles()?.forEach { subtitle ->
                    subtitle.setSelected(subtitle.getLanguageId() == languageId)
                }
            }
        }
    }

    fun fetchEpisodeTracks() {
        val episode = getCurrentEpisode()
        val episodeId = episode?.getId()
        episodeId?.let { id ->
            launch({
                // The episode is read again inside the coroutine, so it may differ from the one
                // whose id was captured.
                getCurrentEpisode()?.let { episode ->
                    var trackId = -1L
                    episode.getTracks()?.forEach { trackBean ->
                        if (trackBean.isSelected() && id == trackBean.getId()) {
                            trackId = id
                        }
                    }
                    if (trackId != -1L) {
                        var subtitleSelected = false
                        episode.getTracks()?.forEach { trackBean ->
                            if (trackBean.isSelected() && id == trackBean.getId()) {
                                trackBean.getSubtitles()?.forEach { subtitle ->
                                    if (subtitle.isSelected()) {
                                        subtitleSelected = true
                                    }
                                }
                            }
                        }
                        Logger.log("language===3333===${trackId}===subtitleSelected==${subtitleSelected}")
                        // Defaults are applied only when the selected track has no selected
                        // subtitle.
                        if (!subtitleSelected) {
                            episode.getSubtitles()?.forEach { subtitle ->
                                if (subtitle.isDefault()) {
                                    subtitle.setSelected(true)
                                }
                            }
                        }
                        Logger.log("language===4444===${trackId}===subtitleSelected==${subtitleSelected}")
                    } else {
                        var subtitleSelected = false
                        episode.getSubtitles()?.forEach { subtitle ->
                            if (subtitle.isSelected()) {
                                subtitleSelected = true
                            }
                        }
                        Logger.log("language===5555===${trackId}===subtitleSelected==${subtitleSelected}")
                        // Defaults are marked selected here even when another subtitle is already
                        // selected.
                        episode.getSubtitles()?.forEach { subtitle ->
                            if (subtitle.isDefault()) {
                                subtitle.setSelected(true)
                            }
                        }
                        Logger.log("language===6666===${trackId}===subtitleSelected==${subtitleSelected}")
                    }
                    // The flag is read before it is set, so the first call passes false (or null
                    // as false) and later calls pass true.
                    getDpPlayer().setNewData(DqApplication.instance.getMIsHaveSwitchResolution() == true)
                    DqApplication.instance.setMIsHaveSwitchResolution(true)
                    getDpPlayer().setTrackSubtitle()
                }
            }, { _ -> }, {
                // This always runs when the coroutine ends, whether or not the block succeeded.
                DqApplication.instance.setCheckSubtitle(true)
            }, false, false)
        }
    }

    suspend fun requestBanners(ids: List<Int>): ApiResult<out List<BannerBean>> {
        val tk = AccountPrefs.getToken(DqApplication.instance.appContext())
        // Throws when no token is stored.
        return getHomeRepo().fetchBanners(ids, tk!!)
    }
}
