/*
 * Drives the film detail page. It loads a film and tracks the chosen episode, clarity, audio track
 * and subtitle, then fetches a playable URL and hands it to the DetailPlayer while counting watch
 * time. A play request runs through playEpisode(index, …), which moves the selection with
 * reportProgress and finds a start position in fetchPosition. The suspend playEpisode then picks
 * clarityIndex, calls fetchVideo and passes the result to PlayVideoCoroutine on the main thread.
 * The lateinit movie and dpPlayer must be set before any playback method, and state reaches the
 * page through LiveData posted with postValue so timer threads and coroutines can publish.
 */
package com.solmevik.daqiantvpro.ui.film

import account.FcmTokenManager
import account.UserManager
import account.VipLocalCache
import ads.AdsCache
import analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.ArrayMap
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import com.nornelix.base.exption.HandleException
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.alibaba.fastjson2.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.BuildConfig
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.SpeedBean
import com.solmevik.daqiantvpro.bean.TrackBean
import com.solmevik.daqiantvpro.bean.TracksTree
import com.solmevik.daqiantvpro.bean.request.AdUserGroupBatchBody
import com.solmevik.daqiantvpro.bean.request.LibraryAddBody
import com.solmevik.daqiantvpro.bean.request.LibraryStateBody
import com.solmevik.daqiantvpro.bean.request.MovieIdBody
import com.solmevik.daqiantvpro.bean.request.MovieVideoErrorBody
import com.solmevik.daqiantvpro.bean.request.ReportFilmDataBody
import com.solmevik.daqiantvpro.bean.request.SaveWatchHistoryBody
import com.solmevik.daqiantvpro.bean.request.VideoBody
import com.solmevik.daqiantvpro.bean.respon.AdsStateBean
import com.solmevik.daqiantvpro.bean.respon.BannerBean
import com.solmevik.daqiantvpro.bean.respon.FilmUserStateBean
import com.solmevik.daqiantvpro.bean.respon.GroupSpecialConfigBean
import com.solmevik.daqiantvpro.bean.respon.LocalVipPermissions
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.MovieResult.EpisodeBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult.Subtitle
import com.solmevik.daqiantvpro.bean.respon.MovieResult.Track
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.bean.respon.VipPermission
import com.solmevik.daqiantvpro.localsave.room.AppDatabase
import com.solmevik.daqiantvpro.localsave.room.entity.PlayerHistoryEntity
import com.solmevik.daqiantvpro.ui.ads.SelfOperateAdsHelper
import com.solmevik.daqiantvpro.ui.filmlibrary.FilmLibraryRepository
import com.solmevik.daqiantvpro.ui.filmlibrary.GroupApi
import com.solmevik.daqiantvpro.ui.main.home.HomeApiService
import com.solmevik.daqiantvpro.ui.vip.VipRepository
import com.solmevik.daqiantvpro.widgets.player.DetailPlayer
import com.solmevik.daqiantvpro.widgets.player.JZMediaExo
import dao.WatchHistoryDao
import entity.WatchHistory
import helper.PlayerHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiResult
import network.ApiService
import repository.PlayerRepository
import repository.ScheduleRepository
import security.SignInfoUtils
import stats.PlayStatsHelper
import tracking.TrackingReporter
import util.AccountPrefs
import util.AppInfo
import util.Logger
import util.NetworkTypeHelper
import utils.MMKVManager
import java.io.Serializable
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Most state lives in plain vars that the main thread, Timer threads and coroutines all read and
 * write. The companion bridges let the page's action classes and click spans reach private members
 * such as movie, selectedEpisode and hasReportedWatch.
 */
@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    /**
     * Used by toggleLibrary to take the film out of the user's list. addToLibrary goes through
     * groupApi instead.
     */
    val filmLibrary: FilmLibraryRepository by lazy { FilmLibraryRepository() }

    /**
     * Used only by loadAdsConfig, for the ad state fetch and the batched user group check.
     */
    private val playerRepo by lazy { PlayerRepository() }

    /**
     * Used only by requestBanners, which loadAdsConfig calls for the ad ids that survive its
     * filtering.
     */
    private val homeApiService: HomeApiService by lazy { HomeApiService() }

    /**
     * The stored key is this prefix followed by movie.id, so each film keeps its own choice; for a
     * film with id 42 the key is "skip_begin42".
     */
    private val SKIP_BEGIN_KEY = "skip_begin"

    /**
     * Paired with SKIP_BEGIN_KEY in the same way: saveSkipEnding writes and isSkipEnding reads the
     * prefix plus movie.id.
     */
    private val SKIP_END_KEY = "skip_end"

    /**
     * Always 0L. It is the id of the "subtitle off" entry in buildTrackTriple, the languageId
     * written by selectSubtitle and the first value of oldPosition.
     */
    val startTime: Long = 0L

    /**
     * Assigned through setMovieBridge. Reading it before then throws
     * UninitializedPropertyAccessException, which is why getCurrentMovie checks isInitialized
     * while most other methods read it directly.
     */
    lateinit var movie: MovieResult.MovieBean

    var movieLiveData = MutableLiveData<Pair<Boolean, MovieResult.MovieBean>>()

    // The loaded film's episodes, seasons and trailers, for the page's lists and its small player.
    val episodesLiveData = MutableLiveData<ArrayList<EpisodeBean>>()

    val seasonLiveData = MutableLiveData<List<MovieResult.SeasonBean>>()

    val trailerLiveData = MutableLiveData<List<MovieResult.TitbitBean>>()

    // The film the page opens: its id, the page's ad settings and the user's state of it (My List).
    fun loadFilm(id: Long) {
        movieId = id
        loadAdsConfig()
        if (!isLogin()) return
        launch({
            val result = getPlaybackController().fetchUserState(id)
            if (result is ApiResult.Success) {
                userState = result.data
                postFavoriteState(result.data?.inLibrary == true, false)
            }
        }, {}, {}, false, false)
    }

    // Applies the default languages to a loaded film and hands its episodes, seasons and trailers
    // to the page.
    private fun showMovie(movie: MovieResult.MovieBean) {
        // The language flags are set on the episode objects first, so observers of the lists below
        // already see the default track and subtitle marked.
        applyDefaultLanguage(movie)
        // A null episode list is posted as an empty ArrayList. The copy gives observers a list
        // separate from movie.episodes, though the EpisodeBean objects are shared.
        episodesLiveData.postValue(ArrayList(movie.episodes.orEmpty()))
        seasonLiveData.postValue(movie.seasons.orEmpty())
        trailerLiveData.postValue(movie.titbits.orEmpty())
    }

    // Plays the episode at index of the film from its resume point (null: the current one).
    fun changeEpisode(index: Int?) {
        // A seek of 0 makes fetchPosition look up the stored history point. autoPlayFirst false
        // means the start is not treated as a replay, and no ad is shown for the switch.
        playEpisode(index, 0L, false, false)
    }

    // Ends the current playback: the player's media is released.
    fun releasePlayback() {
        // A static Jzvd call, so it releases the player Jzvd holds, not just dpPlayer.
        Jzvd.releaseAllVideos()
    }

    var isLoggedIn: Boolean? = false

    /**
     * Only ever posted false, by postLoadingFalse, which the companion exposes as
     * resetStateBridge.
     */
    var loadingLiveData2 = MutableLiveData<Boolean>()

    var toastLiveData = MutableLiveData<String>()

    /**
     * Five speeds with 1.0x marked as the default. getSpeedList returns this same list typed as
     * List, so callers cannot add entries but can still change the flags of its SpeedBean items.
     */
    private val speedList: MutableList<SpeedBean> = mutableListOf(

        SpeedBean(0.75f, "0.75x", false),

        SpeedBean(1f, "1.0x", true),

        SpeedBean(1.25f, "1.25x", false),

        SpeedBean(1.5f, "1.5x", false),

        SpeedBean(2f, "2.0x", false)

    )

    fun getSpeedList(): List<SpeedBean> = speedList

    /**
     * Must be assigned by the page before any playback, clarity, toast or timer report method
     * runs, since those read it without a check.
     */
    lateinit var dpPlayer: DetailPlayer

    /**
     * index -1 means no episode is chosen yet, and getCurrentEpisode then returns null. The fields
     * are (index, episode id, start seconds), as reportProgress fills them.
     */
    var selectedEpisode = EpisodeSelectedData(-1, 0L, 0)

    /**
     * Starts with the same object as selectedEpisode. Later changes publish a new
     * EpisodeSelectedData through postValue.
     */
    var selectedEpisodeLiveData = MutableLiveData<EpisodeSelectedData>(selectedEpisode)

    /**
     * Written by onChangeVideo. When true, selectClarityIndex prefers the episode's
     * playResolution; when false, its mobileTrafficPlayResolution.
     */
    var isCurrentResolution = true

    /**
     * Receives the downloadUrl of a blacklisted video in place of playback, from both
     * loadEpisodeVideo and the suspend playEpisode.
     */
    var errorLiveData = MutableLiveData<String>()

    /**
     * A gate on reportWatchTime(Int). It is cleared while a history request is in flight and set
     * back to true on success, failure or exception, so at most one request runs at a time.
     */
    var isAutoNext = true

    /**
     * The chosen subtitle language. null makes getSelectedSubtitle call initDefaultLanguages, and
     * getSelectedSubtitle resets it to null when no subtitle matches.
     */
    private var languageId: Long? = null

    var favoriteLiveData = MutableLiveData<Boolean>()

    var loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Set by onPlayerStopStateChanged. Both Timer tasks skip counting the second while it is true,
     * but they still count down to their reports.
     */
    var isPlayerStop: Boolean = false

    private var isReady = true

    /**
     * Each entry is a styled text plus a display time in ms; every toast built in this class uses
     * 6000.
     */
    var toastInfoLiveData = MutableLiveData<PlayerToastInfo?>()
        private set

    /**
     * Posted true when the user taps "yes" or "cancel" in a skip toast. setSkipLiveData can swap
     * in another instance, after which posts go to that one.
     */
    var skipChoiceLiveData = MutableLiveData<Boolean>()

    /**
     * Returned by getPreviewLiveData and posted true at the end of restoreWatchHistory;
     * setFullScreenLiveData can replace the instance.
     */
    private var fullScreenLiveData = MutableLiveData<Boolean>()

    /**
     * Index into the current episode's videos. It stays null until selectClarityIndex,
     * updateVideoList or selectClarity sets it. loadEpisodeVideo, the suspend playEpisode and
     * setSource read it with !!, so it must be set and in range by then.
     */
    var clarityIndex: Int? = null

    /**
     * Written by loadAdsConfig from the enable flag of ad id 1019, and forced false when AdsCache
     * is off.
     */
    private var isSpeedEnabled = true


    fun setIsSpeedEnabled(enabled: Boolean) {

        this.isSpeedEnabled = enabled

    }

    /**
     * Written by setAutoPlayNext from ad id 1063 in loadAdsConfig. showRewardAdsIfNeeded shows its
     * countdown only while this is true.
     */
    var fullScreen45MinAdsEnabled = false
        private set

    var adInterval = 2700

    /**
     * While true, showRewardAdsIfNeeded returns at once. It is exposed through getBusyFlag so
     * other code can set it.
     */
    private var adsShownFlag = AtomicBoolean(false)

    /**
     * Starts at 1 and multiplies the interval in showRewardAdsIfNeeded. After a finished countdown
     * it grows to 2, so the next prompt needs twice the watched time.
     */
    private var intervalTimeCount = 1

    /**
     * Carries the ad countdown from showRewardAdsIfNeeded: a positive number of seconds left, -1
     * when the countdown ends and -2 when the prompt state is left. getSourceIndex returns it too.
     */
    var progressLiveData = MutableLiveData<Int>()
        private set

    private var autoPlay2 = false

    /**
     * Starts as not added and not by the user; postFavoriteState updates it and onSubscribeClick
     * reads it to pick add or remove.
     */
    var stateLiveData = MutableLiveData(LibraryData(false, false))

    var errorFlagLiveData = MutableLiveData<Boolean>()
        private set

    /**
     * The Timer behind startProgressTimer. onNextEpisode and stopTimer cancel it and set it to
     * null.
     */
    private var progressTimer: Timer? = null

    private var countdownTask: TimerTask? = null

    /**
     * true while a trailer plays (isTrailer returns it) and after setSeriesLocked(true). Watch
     * time, history, progress reports and error episode ids all skip or zero themselves while it
     * holds.
     */
    var ignoreProgress = false

    /**
     * Set by setSeekTarget and read by getPlayPosition. reportWatchTime sends it as sid and then
     * sets it back to 0, so each value is sent once.
     */
    private var lastSeekTime: Long = 0

    /**
     * The selected audio track's language. updateTrackLanguage and initDefaultLanguages set it,
     * and getSelectedTrack marks the matching track.
     */
    private var trackLanguageId: Long? = null

    /**
     * The last successful VideoBean, from a request or from videoCache; getPlayingVideo returns
     * it, and onChangeVideo compares against its videos.
     */
    private var currentVideo: VideoBean? = null

    private var adsFlag: Boolean = false

    private var lastClarity: Int? = null

    private var lastTrackIndex: Int? = null

    var isPlaying: Boolean = false

    /**
     * Private and never changed in this class, so loadTitbitVideo(position, reuseSource) always
     * loads titbits[0].
     */
    private var retryCount = 0

    /**
     * Key is the request type number followed by the request's JSON text: 1 for guest parameters,
     * 2 for a VideoBody, 3 for titbit parameters. Only successes are stored, and getCachedVideo
     * drops entries whose data is marked expired.
     */
    private val videoCache = mutableMapOf<String, ApiResult<VideoBean>>()

    /**
     * pauseWatchTimeTracking sets it true on a pause and false on a resume, and adds ad time only
     * while it is false, so two pauses in a row add that time once. setAutoPlay2 also writes it.
     */
    private var autoPlay: Boolean = false

    private var adTimer: Timer? = null

    /**
     * Wall-clock ms when the current watch interval began, and 0 when no interval is running.
     * Watch time adds now minus this value, then moves it to now.
     */
    var playStartTime: Long = 0L

    private var adTask: TimerTask? = null

    /**
     * Wall-clock ms of the last watch-time checkpoint, not a playback position; 0 means none yet,
     * and setCurrentIndex returns early on 0.
     */
    var lastPlayTimestamp: Long = 0L

    /**
     * Accumulated watch time in ms. setCurrentIndex, onPlayerStopStateChanged,
     * pauseWatchTimeTracking, reportWatchTime and finishPlayback add to it, and stopTimer sets it
     * to 0.
     */
    private var watchTime: Long = 0L

    private var lastReportTime: Long = 0L

    private var reportIntervalSeconds = 300

    private var hasReportedWatch: Boolean = false

    /**
     * The id sent in most requests (video, library, reports, titbits, history). It is set by
     * loadFilm and setMovieId, separately from movie.
     */
    var movieId: Long = 0L

    private var isAdShowing: Boolean = false

    var bufferPosition = 0L

    private var fromHistory: Boolean = false

    /**
     * Set once the recommendation fetch in showNextMovie finds a film. onProgressChanged waits for
     * it before sending the 80% full-movie prompt for a feature.
     */
    private var hasShownPrompt = false

    private var currentIndex = 30

    /**
     * The player position from the last onProgressChanged call, or whatever setCurrentPosition
     * last stored.
     */
    private var currentPosition: Long? = null

    /**
     * Whether showRewardAdsIfNeeded is outside its countdown state. It lets -2 be posted once per
     * change of state instead of on every call.
     */
    private var fullScreen: Boolean = false

    var isMuted: Boolean = false

    private var lastEpisodeId: Long? = null

    /**
     * The 120 s timer from startRewardAdsCountdown; cancelRewardTimer cancels it and sets it to
     * null.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Only the value true lets setCurrentIndex, reportWatchTime and finishPlayback count.
     * pauseWatchTimeTracking treats anything else as a pause.
     */
    var isResumed: Boolean? = null

    private var durationMs: Long = 0L

    private var userState: FilmUserStateBean? = null

    private var autoPlay3: Boolean = false

    /**
     * The episode id captured by onNextEpisode before the selection moves. reportWatchTime sends
     * it in place of selectedEpisode.eid while it is above -1, and sets it back to -1 after a
     * successful request.
     */
    var changedEpisodeId = -1L

    /**
     * Set by scheduleOpeningTimeToast and run by onPlayerStopStateChanged when playback resumes;
     * the callback clears itself on its first run outside a trailer.
     */
    private var dismissCallback: (() -> Unit)? = null

    /**
     * This and lastErrorCode are filled only after a successful error report, and
     * handleUploadError drops a later error with the same pair.
     */
    private var lastErrorUrl = ""

    private var lastErrorCode = ""

    /**
     * Posted true when the login reward request completes. getPauseLiveData returns it.
     */
    var controlLiveData = MutableLiveData<Boolean>()

    /**
     * Wall-clock ms when ad-watch counting last started; 0 means not started, and
     * showRewardAdsIfNeeded shows nothing until it is set.
     */
    var watchAdsTimeStart = 0L

    /**
     * Ad-watch ms from finished intervals. showRewardAdsIfNeeded adds the open interval since
     * watchAdsTimeStart to it.
     */
    private var watchAdsTime = 0L

    /**
     * Set once a trailer passes 80%, so the finishing recommendation is asked for only once per
     * view model.
     */
    private var completed = false

    /**
     * Set on the first trailer progress callback, which starts the recommendation fetch early;
     * setFullScreen also writes it.
     */
    var adsEnabled: Boolean = false

    var introTime: Long = 0L

    var outroTime: Long = 0L

    /**
     * Set when the 80% full-movie prompt is sent and while the 120 s reward countdown ticks.
     * startRewardAdsCountdown does nothing while it is true.
     */
    private var fullMovieSent = false

    private var lastAdTime = 0L

    private var banner: BannerBean? = null

    /**
     * Needed for the Room lookups in fetchVideo and loadVideo; while it is null, the first-access
     * time and VIP time are left out of the request.
     */
    var activity: FragmentActivity? = null

    /**
     * The 45-minute ad config that initFull45AdTime reads; loadAdsConfig sets it through
     * setAdsState.
     */
    @JvmField
    var adsState: AdsStateBean? = null

    /**
     * The first matching user group config found by loadAdsConfig. When it is set,
     * initFull45AdTime uses the special interval.
     */
    private var specialConfig: GroupSpecialConfigBean? = null

    var isSentSpeed: Boolean = false

    fun getBusyFlag(): AtomicBoolean {

        return adsShownFlag

    }

    /**
     * A call with no argument resolves here. A plain Int resolves to the setCurrentIndex(Int)
     * overload, which is the more specific match. The argument is not used: this is only a
     * watch-time checkpoint.
     */
    fun setCurrentIndex(currentPosition: Int? = -1) {

        Logger.log("PhoneDataFeatureManager", "isPlayerStop===$isPlayerStop  isResumed====$isResumed ")

        if (isResumed == true && selectedEpisode.index >= 0 && !ignoreProgress) {

            // A zero lastPlayTimestamp means no start timestamp has been taken yet, so there is no
            // interval to add.
            if (lastPlayTimestamp == 0L) return

            // Example: watchTime 250000 ms and a checkpoint 60 s ago give 310000 ms, so seconds is
            // 310 and the reward check below fires.
            watchTime += System.currentTimeMillis() - lastPlayTimestamp

            // The total in ms is stored, not the interval just added.
            PlayStatsHelper.getInstance().saveMovieLookingTimes(watchTime)

            val seconds = watchTime / 1000

            // Moving the checkpoint to now stops the same interval from being counted twice on the
            // next call.
            lastPlayTimestamp = System.currentTimeMillis()

            // 观看大于5分钟的时候，发起请求。

            if (seconds >= 299L) {

                PlayStatsHelper.getInstance().showRewardAds(PlayStatsHelper.getRewardTarget())

            }

        }

    }

    fun setReportIntervalSeconds(seconds: Int) {

        this.reportIntervalSeconds = seconds

    }

    fun getUserState(): FilmUserStateBean? {

        return userState

    }

    /**
     * Swaps the instance; observers still attached to the old favoriteLiveData no longer get
     * posts.
     */
    fun setResumeLiveData(data: MutableLiveData<Boolean>) {

        favoriteLiveData = data

    }

    fun setProgressTimer(timer: Timer?) {

        progressTimer = timer

    }

    fun getPauseLiveData(): MutableLiveData<Boolean> {

        return controlLiveData

    }

    fun getLastEpisodeTime(): Long {

        return lastAdTime

    }

    /**
     * The bus observer is tied to the activity's lifecycle, so it stops with the page.
     */
    fun observeUploadErrors(activity: FilmDetailActivity) {

        LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java).observe(activity) {

            handleUploadError(it)

        }

    }

    fun setSkipLiveData(data: MutableLiveData<Boolean>) {

        skipChoiceLiveData = data

    }

    fun setMovieId(movieId: Long?) {

        this.movieId = movieId ?: 0L

    }

    // The video service's general calls (the login reward).
    private val apiService by lazy { ApiService() }

    /**
     * Guests return before any request. After the request, the completion block posts true to
     * getPauseLiveData.
     */
    fun requestLoginReward(movieId: Long) {

        if (!isLogin()) return

        launch({

            apiService.requestRegRewards(movieId)

        }, {

            it.message

        }, {

            getPauseLiveData().postValue(true)

        }, false)

    }

    fun getEpisodeId(): Long? {

        return getCurrentEpisode()?.id

    }

    // Whether the play info said the stream is a preview, while it plays (null for a trailer).
    var playingPreview: Boolean? = null

    // Before a new stream is set up, the last one's progress timer stops.
    fun beforeStartPlay() {
        stopTimer()
    }

    /**
     * Shares ignoreProgress with the trailer state, so a locked series is treated like a trailer
     * by every progress and history check.
     */
    fun setSeriesLocked(locked: Boolean) {

        ignoreProgress = locked

    }

    private fun postLoadingFalse() {

        loadingLiveData2.postValue(false)

    }

    fun getSpecialConfig(): GroupSpecialConfigBean? {

        return this.specialConfig

    }

    fun getProgressTask(): TimerTask? {

        return countdownTask

    }

    /**
     * The bound comes from the player's urlsMap, not the episode's videos. With 3 urls, position 3
     * becomes 0.
     */
    fun selectClarity(position: Int, premiumBrands: Boolean = false) {

        clarityIndex = position

        // A null data source or map counts as size 0, so any position falls back to 0.
        if (position >= (dpPlayer.jzDataSource?.urlsMap?.size ?: 0)) {

            clarityIndex = 0

        }

        loadEpisodeVideo(premiumBrands)

    }

    fun setFullScreenLiveData(data: MutableLiveData<Boolean>) {

        fullScreenLiveData = data

    }

    fun setFullScreen(enabled: Boolean) {

        adsEnabled = enabled

    }

    /**
     * Only errors for the URL the player is playing now are reported; errors from an earlier
     * stream are ignored.
     */
    internal fun handleUploadError(bean: ErrorPlayBean) {

        val videoUrl: String = bean.videoUrl

        val errorCode: String = bean.errorCode

        if (dpPlayer.jzDataSource.currentUrl != videoUrl) {

            return

        }

        // This drops a repeat, where the code matches lastErrorCode and the URL matches
        // lastErrorUrl.
        if (errorCode == lastErrorCode && videoUrl == lastErrorUrl) {

            return

        }

        if (videoUrl.isEmpty()) {

            return

        }

        // A trailer (or locked series) reports episode id 0 in place of the current episode's id.
        val id = if (ignoreProgress) {

            0L

        } else {

            getCurrentEpisode()?.id ?: 0L

        }

        // errorCode goes in the parameter named resolution. After a successful report,
        // reportVideoErrorAction stores it as lastErrorCode for the repeat check above.
        reportPlayError(id, movieId, errorCode, videoUrl)

    }

    var isCompleted = false

    // 电影标题，多集的电影或类型 1/5 时附带集数或剧集标题
    internal fun getEpisodeTitle(context: Context, episode: MovieResult.EpisodeBean?): String {
        // Example: title "A", movieType 1, three episodes and episode number 2 give "A", two
        // spaces, then detail_film_number formatted with 2. A film with one episode returns just
        // the title.
        val movieBean = movie
        val title = movieBean.title
        val builder = StringBuilder()
        if (title != null) {
            builder.append(title)
        }
        val episodes = movieBean.episodes
        // For other types with several episodes, one space and the episode title are added when
        // the title is not null.
        if (!episodes.isNullOrEmpty() && episodes.size > 1) {
            if ((movieBean.movieType == 1 || movieBean.movieType == 5) && episode?.number != null) {
                if (builder.isNotBlank()) {
                    builder.append("  ")
                }
                builder.append(
                    String.format(
                        context.resources.getString(R.string.detail_film_number),
                        episode.number
                    )
                )
                return builder.toString()
            }
            val episodeTitle = episode?.title
            if (episodeTitle != null) {
                if (builder.isNotBlank()) {
                    builder.append(" ")
                }
                builder.append(episodeTitle)
            }
        }
        return builder.toString()
    }


    /**
     * Records the subtitle language and the track whose own video carries it, then clears
     * isAdsPlayerShowing.
     */
    fun selectLanguage(languageId: Long?, existIndividualVideoId: Long) {
        this.languageId = languageId
        individualVideoId = existIndividualVideoId
        setPlayingAdsDefault()
    }

    fun updateTrackLanguage(track: MovieResult.Track) {
        this.trackLanguageId = track.languageId

    }

    // 缓存成功的视频结果，并应用默认字幕
    private fun cacheVideoState(type: Int, param: Any, resState: ApiResult<VideoBean>) {
        // Failures are not stored, so the next call with the same request asks the server again.
        // applyDefaultSubtitle changes the data's subtitle flags before it is cached.
        if (resState is ApiResult.Success) {
            applyDefaultSubtitle(resState.data)
            // Example key: type 2 followed by the VideoBody's JSON; the same body gives the same
            // key, so the identical request hits the cache.
            val key = type.toString() + JSON.toJSONString(param)
            videoCache[key] = resState
            currentVideo = resState.data
        }
    }


    fun getPlayPosition(): Long {
        return lastSeekTime
    }


    fun setAdIntervalMinutes(value: Int) {
        adIntervalMinutes = value
    }


    fun setLive(b: Boolean) {
        isCompleted = b
    }


    /**
     * 更改当前的视频，做简单播放，剧集切换功能，
     */
    fun loadEpisodeVideo(premiumBrands: Boolean) {
        // Stops without a request when there is no current episode, id or video list.
        val episode = getCurrentEpisode() ?: return
        val id = episode.id ?: return
        val videos = episode.videos ?: return
        if (videos.isEmpty()) return
        // clarityIndex must be set and within the range of videos before this runs; a null index
        // throws here.
        val video = videos[clarityIndex!!]
        // Every video is unselected first, so exactly one is marked before the request.
        videos.forEach {
            it.isSelected = false
        }
        if (video.resolutionDescription == null) return
        video.isSelected = true
        launch(
            {
                // Same path as full playback: fetchVideo with the chosen video's resolution,
                // cached in videoCache.
                val resState =
                    fetchVideo(movie.id!!, id, video.resolution)
                if (resState is ApiResult.Success) {
                    // A blacklisted result is never played: its downloadUrl goes to errorLiveData
                    // and loading stops.
                    if (resState.data?.inBlacklist == true) {
                        errorLiveData.postValue(resState.data?.downloadUrl)
                        return@launch
                    }
                    val videoUrl = resState.data?.videoUrl
                    if (!TextUtils.isEmpty(videoUrl)) {
                        // playVideoAction drives the player, so it must run on the main thread.
                        withContext(Dispatchers.Main) {
                            playVideoAction(
                                video,
                                videoUrl,
                                premiumBrands,
                                resState
                            )
                        }
                    }
                } else if (resState is ApiResult.Failure) {
                    Logger.log("loadProjectTree: ResState.===${resState.exception}")
                    // The failure message goes to toastStr for the page.
                    toastStr.postValue(resState.exception.msg)
                }
            },
            {
                Loading.enable { loadingStr.postValue(it) }
            },
            {
                Loading.disable { loadingStr.postValue(it) }

            }
        )
    }


    /**
     * playTrailer passes its isReplay flag as reuseSource. The titbit is picked with retryCount as
     * its index.
     */
    fun loadTitbitVideo(position: Long, reuseSource: Boolean) {
        val item = getCurrentMovie()?.titbits ?: return
        if (item.isEmpty()) return
        val video = item[retryCount]
        launch({
            // Resolves to the suspend loadTitbitVideo(Long?) overload by its single argument,
            // which uses cache type 3.
            val resState = loadTitbitVideo(video.id)
            if (resState is ApiResult.Success) {
                val videoUrl = resState.data?.videoUrl
                if (videoUrl.isNullOrBlank()) return@launch
                withContext(Dispatchers.Main) {
                    // The PlayVideoAction is built and invoked at once, on the main thread.
                    PlayVideoAction(reuseSource, this@FilmDetailViewModel, videoUrl,video, position)()
                }
            } else if (resState is ApiResult.Failure) {
                Logger.log("loadProjectTree: ResState.===${resState.exception}")
                toastStr.postValue(resState.exception.msg)
            }
        }, {
        }, {
        }, false, false
        )
    }


    fun setLastUpdateTime(time: Long) {
        lastReportTime = time
    }


    /**
     * Two passes. The first only checks whether any subtitle's abbreviation occurs in the system
     * language value. If one does, the second sets isDefault and isSelected to match, clearing the
     * others; if none does, the flags stay as they were.
     */
    fun applyDefaultSubtitle(movieBean: VideoBean?) {

        var sysTemLanguage = FcmTokenManager.getSystemLanguage()
        val language = sysTemLanguage?.value
        var canApply = false
        for (i in movieBean?.subtitles ?: emptyList()) {
            Logger.info("language===setVideoDefaultAudioAndSubtitle==sysTemLanguage?.language=$language===tracks.abbreviate===${i.abbreviate}")
            if (language != null) {
                // Example: a language value "en-US" with subtitles "en" and "fr" marks "en" and
                // clears "fr".
                if (language.contains(i.abbreviate ?: "")) {
                    canApply = true
                }
            }
        }
        if (canApply) {
            for (i in movieBean?.subtitles ?: emptyList()) {
                Logger.info(
                    "language===setVideoDefaultAudioAndSubtitle==" +
                            "language=$language===" +
                            "tracks.abbreviate===${i.abbreviate}===${language != null && language.contains(i.abbreviate ?: "")}"
                )
                i.isDefault = language != null && language?.contains(i.abbreviate ?: "") == true
                i.isSelected = language != null && language?.contains(i.abbreviate ?: "") == true
            }
        }
    }


    private var individualVideo: Boolean = false


    /**
     * Stored as lastEpisodeId; getLastEpisodeId returns it.
     */
    fun setPendingTrackId(id: Long?) {
        lastEpisodeId = id
    }


    // 电影标题，附带花絮名称
    private fun getTitbitTitle(titbit: MovieResult.TitbitBean?): String {
        // Example: title "A" and titbit name "Trailer 1" give "A Trailer 1"; a null titbit leaves
        // just the title.
        val title = movie.title
        val builder = StringBuilder()
        if (title != null) {
            builder.append(title)
        }
        if (titbit != null) {
            if (builder.isNotBlank()) {
                builder.append(" ")
            }
            builder.append(titbit.name)
        }
        return builder.toString()
    }


    /**
     * Sets the plain counter; currentIndex starts at 30 and getCurrentIndex returns it.
     */
    fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
    }


    fun playEpisode(
        index: Int?,
        lastSeekTime: Long,
        autoPlayFirst: Boolean,
        isPlayAds: Boolean
    ) {
        // Moves the selection before any lookup, so getCurrentEpisode below sees the new episode.
        // The third argument is true, so an index change calls playAds.
        reportProgress(index, lastSeekTime, true)
        dpPlayer?.checkNext()
        // A second after the switch, the player's buffering state is set back to false.
        dpPlayer?.postDelayed({
            dpPlayer?.updateBufferingState(false)
        }, 1000)
        launch({
            // playEpisode receives the seek time returned by fetchPosition, not the one
            // passed in.
            val newSeekTime = fetchPosition(lastSeekTime, autoPlayFirst)
            // Resolves to the suspend overload (Long, Boolean, Boolean).
            playEpisode(newSeekTime, autoPlayFirst, isPlayAds)
        }, { Logger.log("loadEpisodeloadEpisode===${it.printStackTrace()}") }, {
        }, false)

    }

    /**
     * Used by addToLibrary to add the film to the user's list.
     */
    private val groupApi by lazy {
        GroupApi()
    }

    var pendingAction: (() -> Unit)? = null

    var playCompleted = false

    /**
     * Overwrites the ms counter, for example to restore a saved total.
     */
    fun setWatchTime(t: Long) {
        watchTime = t
    }

    // Adds the time since the recorded start when the ad stops, otherwise records the start time.
    fun trackRewardAdsTime(stop: Boolean) {
        // Example: a start at t=1000 and a stop at t=61000 add 60000 ms to watchAdsTime.
        Logger.log("showRewardAds=====adsTime==11111===$stop watchAdsTime===$watchAdsTime intervalTimeCount===$intervalTimeCount  watchAdsTimeStart===$watchAdsTimeStart")
        if (stop) {
            Logger.log("showRewardAds=====adsTime==3333===watchAdsTime===$watchAdsTime System.currentTimeMillis() - watchAdsTimeStart====${System.currentTimeMillis() - watchAdsTimeStart} intervalTimeCount===$intervalTimeCount  watchAdsTimeStart===$watchAdsTimeStart")
            watchAdsTime += System.currentTimeMillis() - watchAdsTimeStart

        } else {
            watchAdsTimeStart = System.currentTimeMillis()

        }
        Logger.log("showRewardAds=====adsTime==22222===$stop watchAdsTime===$watchAdsTime intervalTimeCount===$intervalTimeCount  watchAdsTimeStart===$watchAdsTimeStart")

    }

    /**
     * After this, showRewardAdsIfNeeded waits until watchAdsTimeStart is set again.
     */
    fun resetAdsTime() {
        Logger.log("showRewardAds=====adsTimeClear====111===watchAdsTime==$watchAdsTime")
        watchAdsTime = 0L
        watchAdsTimeStart = 0L
        Logger.log("showRewardAds=====adsTimeClear====111===watchAdsTime==$watchAdsTime")
    }


    /**
     * Needs movie set, since the key uses movie.id.
     */
    fun saveSkipIntro(check: Boolean) {
        MMKVManager.get().encode(SKIP_BEGIN_KEY + movie.id, check)
    }

    fun saveSkipEnding(check: Boolean) {
        MMKVManager.get().encode(SKIP_END_KEY + movie.id, check)
    }

    private var adsStartTime = 0L
    fun setAdsStartTime(time: Long) {
        adsStartTime = time
    }

    /**
     * The state is posted as added before any check, so the button changes at once. A failure or
     * error posts not-added again.
     */
    fun addToLibrary(context: Context?) {
        postFavoriteState(true, true)
        if (!::movie.isInitialized) return
        val currentMovie = movie
        TrackingReporter.getInstance().reportEvent(4, currentMovie.countryIds, currentMovie.movieType, currentMovie.tagIds, currentMovie.id?.toString())
        val token = AccountPrefs.getToken(context)
        // Needs a stored token; without one, !! throws before the request starts.
        val body = LibraryAddBody(movieId.toString(), token!!)

        launch({
            val api = groupApi.addFilm(body)
            if (api is ApiResult.Success) {
                toastStr.postValue(
                    context?.getString(R.string.detail_added)
                )
                Unit.also { AnalyticsReporter.report(4) }
            } else if (api is ApiResult.Failure) {
                toastStr.postValue(api.exception.msg)
                postFavoriteState(false, false)
            }
        }, { Unit.also { postFavoriteState(false, false) } }, { }, false)
    }

    /**
     * Returns the current episode's VideoBean at clarityIndex, or null when the index is null or
     * past the end of the list.
     */
    fun getCurrentVideo(): MovieResult.VideoBean? {
        clarityIndex?.let {
            val episode = getCurrentEpisode() ?: return null
            episode.id ?: return null
            if (episode.videos.isNullOrEmpty()) {
                return null
            }
            if (episode.videos!!.size <= it) {
                return null
            }
            return episode.videos!![it]
        }
        return null
    }

    fun hasEpisodes(): Boolean {
        val episode = getCurrentMovie() ?: return false
        return !episode.episodes.isNullOrEmpty()
    }

    /**
     * Returns false at the last episode. Otherwise it plays the next one from its resume point,
     * with an ad, and returns true.
     */
    fun playNextEpisode(): Boolean {
        Logger.log("FilmDetailViewModel", "hasNextEpisode() == " + hasNextEpisode())
        if (!hasNextEpisode()) {
            return false
        }
        // Syncs the player's clarity index and label with the episode's selected video before the
        // switch.
        refreshClarity()
        playEpisode(getSelectedEpisodeIndex() + 1, 0L, autoPlayFirst = false, isPlayAds = true)
        // Without an activity, the episode fragment is not updated, but the method still returns
        // true.
        activity?.let {
            val episode = getCurrentEpisode() ?: return true
            (it as FilmDetailActivity).episodeFragment?.selectEpisode(episode)
        }
        return true
    }

    // Logged-in users go through loadVideo; guests send the request parameters directly.
    suspend fun fetchVideo(
        movieId: Long,
        episodeId: Long,
        resolution: Int?,
    ): ApiResult<VideoBean> {
        val track = getSelectedTrack()
        // A language is sent only when the selected track has its own video.
        val individualId = if (track != null && track.existIndividualVideo == true) track.languageId else null

        // Logged-in users build a VideoBody in loadVideo, where the cache is checked first.
        if (isLogin()) {
            return loadVideo(movieId, episodeId, resolution, individualId)
        }

        val params = HashMap<String, String>()
        params["clientType"] = "6"
        params["episodeId"] = episodeId.toString()
        params["movieId"] = movieId.toString()
        // Values are strings; a null resolution becomes "null" through toString.
        params["resolution"] = resolution.toString()

        individualId?.let { params["languageId"] = it.toString() }

        // The privacy lock status and, when present, the rating as a whole number are sent.
        params["mode"] = User.userPrivacyLockStatus.toString()

        val rating = User.userPrivacyRating
        rating?.let { params["rating"] = it.toInt().toString() }

        val isFilmWoolUser = getCurrentMovie()?.isFilmWoolUser
        params["woolUser"] = isFilmWoolUser.toString()

        params["appMarket"] = AccountPrefs.getAppMarket(DqApplication.getAppContext()).toString()

        var historyRecord: WatchHistory? = null

        if (activity != null) {
            // Movie type 2 looks up history by film; other types look it up by episode.
            if (movie.movieType == 2) {
                var dao: WatchHistoryDao = AppDatabase.getInstance(activity!!).watchHistoryDao()
                historyRecord = dao.getByMovie(movieId)
            } else {
                var dao = AppDatabase.getInstance(activity!!).watchHistoryDao()
                historyRecord = dao.getByEpisode(movieId, episodeId)
            }

        }

        historyRecord?.let {
            params["firstAccessTime"] = it.firstAccessTime.toString()
        }
        var signature = ""
        // Colons are removed and only the last signature is kept; "AB:CD" becomes "ABCD". With no
        // signature, apkSignKey is left out.
        for (sig in SignInfoUtils.getSignInfo(DqApplication.getAppContext(), "SHA1")) {
            signature = sig.replace(":", "")
        }

        if (signature.length > 0) {
            params["apkSignKey"] = signature
        }

        val androidVersion = AccountPrefs.getAndroidVersion()
        params["androidVersion"] = androidVersion

        val repository = getPlaybackController()
        val result = repository.getVideoInfo(params)
        // Guest results are stored under type 1.
        cacheVideoState(1, params, result)

        return result
    }


    private suspend fun fetchPosition(seekPosition: Long, isReplay: Boolean): Long {
        // Negative input is treated as 0.
        var seek = if (seekPosition > 0) seekPosition else 0L
        // Only a non-replay start with no position looks for a stored resume point.
        if (seek <= 0 && !isReplay) {
            val currentEpisode = getCurrentEpisode()
            var playerHistoryEntity: PlayerHistoryEntity? = null
            val videoId = currentEpisode?.id
            if (currentEpisode != null && videoId != null) {
                val episodeId = videoId.toLong()
                val uid: Long = UserManager.getUser()?.uid ?: 0L
                val instance = AppDatabase.getInstance(DqApplication.getAppContext())
                val localMovieDao = instance.playerHistoryDao()
                playerHistoryEntity = localMovieDao.getByEpisode(uid, episodeId)
                Logger.info("uid:" + uid + " eid:" + episodeId + " playerHistoryEntity:" + JSON.toJSONString(playerHistoryEntity))
                if (playerHistoryEntity != null) {
                    // A point saved within 7 days resumes 5 s early: a playTime of 120 s gives a
                    // seek of 115000 ms. A playTime under 5 s gives a negative seek, which the
                    // checks below treat as no point.
                    if (isUpdateDue(playerHistoryEntity.updateTime)) {
                        seek = (playerHistoryEntity.playTime * 1000L) - 5000
                    } else {
                        localMovieDao.save(playerHistoryEntity)
                    }
                }
            }
            Logger.info("seek===start===" + seek + "===historyTime===" + historyTime)
            // historyTime (seconds) is a fallback, used once and then cleared.
            if (seek <= 0 && historyTime > 0) {
                seek = (historyTime * 1000L) - 5000
                historyTime = 0L
            }
            Logger.info("seek===end===" + seek + "===historyTime===" + historyTime)
        }
        Logger.info("isReplay:" + isReplay + " seek:" + seek)

        val movie = this.movie
        val selectedEpisode = getCurrentEpisode()
        // The opening toast is scheduled only when playback starts within the first 7000 ms.
        if (!isReplay && seek <= 7000 && selectedEpisode != null) {
            scheduleOpeningTimeToast(movie.movieType, selectedEpisode)
        }
        if (seek <= 0) {
            val movieType = movie.movieType
            // Opening credits are skipped only when no resume point was found, the movie type is
            // not 2, and isSkipIntro holds.
            if ((movieType == null || movieType != 2) && isSkipIntro()) {
                val episodeOpeningTime = selectedEpisode?.episodeOpeningTime
                if (episodeOpeningTime != null && episodeOpeningTime > 0) {
                    // The opening time is in seconds; 90 becomes a seek of 90000 ms.
                    seek = episodeOpeningTime.toLong() * 1000L
                }
            }
        }
        return seek
    }

    /**
     * A history point in seconds, used once by fetchPosition.
     */
    var historyTime = 0L

    fun getHistoryPlayTime(): Long = historyTime

    /**
     * Returns a cached success when it is not expired. An expired entry is removed and null
     * returned, so the caller requests again.
     */
    fun getCachedVideo(type: Int, param: Any?): ApiResult<VideoBean>? {
        val key = type.toString() + JSON.toJSONString(param)
        val cached = videoCache[key]
        if (cached is ApiResult.Success) {
            val data = cached.data
            if (data != null) {
                if (!data.isExpire) return cached else videoCache.remove(key)
            }
        }
        return null
    }

    fun playTrailer(seek: Long, isReplay: Boolean) {
        // The player is muted and ignoreProgress set before loading, so the progress hooks treat
        // the stream as a trailer.
        dpPlayer.setSystemMute(true)
        ignoreProgress = true
        loadTitbitVideo(seek, isReplay)
    }

    fun setAdsFlag(flag: Boolean) {
        adsFlag = flag
    }

    fun updatePlayStartTime(time: Long) {
        playStartTime = time
    }

    /**
     * Returns the index used, or -1 when there is no film or no episodes. Example: three episodes,
     * nothing chosen yet and no index passed give an out-of-range -1, so episode 0 is chosen and
     * published with seek/1000 seconds.
     */
    fun reportProgress(index: Int? = null, seek: Long = 0, isPlayAds: Boolean = false): Int {
        val selectedIndex = selectedEpisode.index
        val movieBean = getCurrentMovie() ?: return -1
        if (movieBean.episodes?.isEmpty() != false) return -1
        var targetIndex = selectedIndex
        var updated = false
        if (index != null && index != targetIndex) {
            // The isSelected flag of every episode follows the new index.
            movieBean.episodes!!.forEachIndexed { i, item ->
                item.isSelected = (i == index)
            }
            targetIndex = index
            updated = true
            if (isPlayAds) {
                playAds()
            }
        }
        val safeIndex: Int
        if (targetIndex in movieBean.episodes!!.indices) {
            safeIndex = targetIndex
        } else {
            // An out-of-range selection falls back to the first episode and is published again
            safeIndex = 0
            updated = true
        }
        val item = movieBean.episodes!![safeIndex]
        if (updated) {
            // seek is in ms and is stored as whole seconds.
            this.selectedEpisode = EpisodeSelectedData(safeIndex, item.id ?: 0L, (seek / 1000).toInt())
            this.selectedEpisodeLiveData.postValue(this.selectedEpisode)
        }

        return safeIndex
    }

    @UnstableApi
    private suspend fun loadVideo(id: Long?, episodeId: Long, resolution: Int?, languageId: Long?): ApiResult<VideoBean> {

        val context = activity
        var time: Long? = null
        if (id != null && context != null) {
            val movieTypeTemp = movie.movieType
            // Movie type 2 keeps VIP time per film; other types keep it per episode.
            var vipFilmTimeEntity = if (movieTypeTemp != null && movieTypeTemp == 2) {
                val instance = AppDatabase.getInstance(context)
                val dao = instance.vipFilmTimeDao()
                dao.getFilmTime(id)
            } else {
                val instance = AppDatabase.getInstance(context)
                val dao = instance.vipFilmTimeDao()
                dao.getEpisodeTime(id, episodeId)
            }
            time = vipFilmTimeEntity?.getTimeMillis()
        }
        Logger.info("vipFilmTimeEntity====${time}")
        var sha1: String? = null
        val sig = SignInfoUtils.getSignInfo(DqApplication.getAppContext(), "SHA1")
        for (s in sig) {
            sha1 = s.replace(":", "")
        }
        // The language id goes into the fullScreenMode field; vipTime and sha1 stay null when not
        // found.
        val videoBody = VideoBody(episodeId.toString(),
            id.toString(),
            fullScreenMode = languageId,
            resolution = resolution,
            userPrivacyLockStatus = User.userPrivacyLockStatus,
            vipTime = time,
            sha1 = sha1,
            defaultLanguageId = AccountPrefs.getDefaultLanguageId(DqApplication.getAppContext()),
            offline = (getCurrentMovie()?.isFilmWoolUser),
            isNewPHone = (getCurrentMovie()?.isNewPHone)

        )
        Logger.log("player：videoBody =$videoBody")
        // A cached success sets currentVideo before it is returned, just as a fresh result would.
        val cached = getCachedVideo(2, videoBody)
        if (cached != null) {
            if (cached is ApiResult.Success) currentVideo = cached.data
            return cached
        }
        val response = getPlaybackController().requestVideo(videoBody)
        cacheVideoState(2, videoBody, response)
        return response

    }

    /**
     * Writes autoPlay, the flag pauseWatchTimeTracking uses.
     */
    fun setAutoPlay2(enabled: Boolean) {
        autoPlay = enabled
    }

    fun showRewardAdsOnPlayer() {
        dpPlayer.showRewardAds()
    }

    fun getPreviewLiveData(): MutableLiveData<Boolean> {
        return fullScreenLiveData
    }

    /**
     * A stop closes the current interval into watchTime and restarts the checkpoint. A resume
     * opens a new interval and runs the pending opening toast callback.
     */
    fun onPlayerStopStateChanged(stop: Boolean) {
        isPlayerStop = stop
        Logger.info("playerStopState===${isPlayerStop}")
        if (stop) {
            watchTime += System.currentTimeMillis() - playStartTime;
            playStartTime = System.currentTimeMillis()
            if (isAdShowing && lastPlayTimestamp != 0L) {
                adsStartTime += System.currentTimeMillis() - lastPlayTimestamp;
                Logger.log("PhoneDataFeatureManager", "playerStopState -=- saveMovieLookingTimes");
                val stats = PlayStatsHelper
                stats.getInstance().saveMovieLookingTimes(adsStartTime);
                val seconds: Long = adsStartTime / 1000
                if (seconds >= 299) stats.getInstance().showRewardAds(stats.getRewardTarget());
            }
            lastPlayTimestamp = System.currentTimeMillis();
        } else {
            playStartTime = System.currentTimeMillis();
            lastPlayTimestamp = System.currentTimeMillis();
        }
        if (!stop) dismissCallback?.invoke()
    }

    /**
     * fromHistory is true only for movie type 2 with more than one episode.
     */
    fun showLoginPrompt() {
        val episodes = movie.episodes
        if (episodes != null) {
            fromHistory = movie.movieType == 2 && episodes.size > 1
        }
    }

    /**
     * Seconds left in the ad prompt countdown: 60 in debug builds and 15 otherwise; it is set back
     * to 15 after each finished countdown.
     */
    private var adCountdown = if (BuildConfig.DEBUG) 60 else 15
    /**
     * initFull45AdTime stores the config value times 60, and showRewardAdsIfNeeded compares it
     * with elapsed seconds.
     */
    private var adIntervalMinutes = if (BuildConfig.DEBUG) 1 else 4

    @UnstableApi
    fun showRewardAdsIfNeeded(progress: Int, position: Int, duration: Int) {
        Logger.info("showRewardAds====showRewardAdsExit.get()===${adsShownFlag.get()} ")
        if (duration <= 15 * 60) {
            Logger.info("initFull45AdTime==showRewardAds==duration===$duration")
            return;
        }
        if (adsShownFlag.get()) {
            return;
        }
        if (UserManager.instance.isAdFree()) {
            return;
        }
        // Seconds of ad-counted watching: the finished intervals plus the open one.
        val time: Long = (System.currentTimeMillis() - watchAdsTimeStart + watchAdsTime) / 1000
        // The prompt is shown only when more than 300 s remain.
        val remainingTime = duration - position > 60 * 5;
        Logger.info(
            "showRewardAds=====remainingTime=====" + remainingTime + " System.currentTimeMillis()===" + System.currentTimeMillis() + " time====" + time + " intervalTimeCount===" + intervalTimeCount + "  watchAdsTimeStart===" + watchAdsTimeStart + "  watchAdsTime==" + watchAdsTime
        )
        // The threshold scales with intervalTimeCount, so each completed countdown pushes the next
        // prompt further out. Nothing is shown until watchAdsTimeStart has been set.
        if (watchAdsTimeStart > 0 && (time + 16) > (adIntervalMinutes * intervalTimeCount) && remainingTime && fullScreen45MinAdsEnabled) {
            Logger.info("showRewardAds=====showAds===intervalTimeCount=====${intervalTimeCount}")
            fullScreen = false
            // Each call posts the current count and takes one off. The call that finds 0 posts -1,
            // raises the multiplier and starts a new ad interval.
            progressLiveData.postValue(adCountdown)
            if (adCountdown <= 0) {
                intervalTimeCount++
                adCountdown = 15
                progressLiveData.postValue(-1)
                watchAdsTime += System.currentTimeMillis() - watchAdsTimeStart
                watchAdsTimeStart = System.currentTimeMillis()
                return
            }
            adCountdown--
        } else {
            // Leaving the countdown state posts -2 once, unless the playing video is a preview.
            if (!fullScreen) {
                fullScreen = true
                val value = getPlayingVideo()
                val preview = (value?.isPreview == true)
                if (!preview) progressLiveData.postValue(-2)
            }
        }
    }


    fun setSubtitles(subtitleList: List<MovieResult.Subtitle>?) {
        // Replaces the current episode's subtitle list. Nothing happens when there is no episode.
        getCurrentEpisode()?.subtitles = subtitleList
    }

    fun getAdIntervalCount() = adIntervalMinutes

    fun getLastEpisodeId(): Long? = lastEpisodeId

    var currentMoviePosition: Long = 0

    /**
     * For a trailer, passing 80% asks for the finishing recommendation once, and the first
     * callback fetches it early. For a feature, the 80% prompt waits for hasShownPrompt, and
     * finishPlayback runs on every call.
     */
    fun onProgressChanged(progress: Int, context: FilmDetailActivity) {
        Logger.info("onProgressChanged=======progress==${progress} = getCurrentPositionWhenPlaying= ${(dpPlayer.getCurrentPositionWhenPlaying())}= isTrailer==${ignoreProgress}")
        currentPosition = dpPlayer.getCurrentPositionWhenPlaying()
        if (ignoreProgress) {
            if (progress > 80 && !completed) {
                completed = true
                showNextMovie(context, true, 2)
            } else if (!adsEnabled) {
                adsEnabled = true
                showNextMovie(context, false, 2)
            }
        } else {
            if ((progress > 80) && !fullMovieSent && hasShownPrompt) {
                fullMovieSent = true
                showNextMovie(context, true, 1)
            }
            finishPlayback()
        }
    }

    private var watchTimer: Timer? = null
    private var watchTimerTask: TimerTask? = null
    private var progressTimerStarted: Boolean = false
    /**
     * Set before the report request and cleared on failure or error, so reportFilmData can try
     * again.
     */
    var isFilmDataReported: Boolean = false
    private var reportStartTime: Long = 0L
    /**
     * Seconds counted by the progress timer while the player is not stopped.
     */
    var playSeconds: Long = 0L
    /**
     * Used for titbit video requests.
     */
    val filmRepository by lazy { FilmDetailRepository() }
    private val reportRepository by lazy { FilmReportRepository() }
    private var tipsLiveData = MutableLiveData<Boolean>()

    /**
     * byUser is true for a tap's optimistic state and false for server results and rollbacks.
     */
    fun postFavoriteState(add: Boolean, byUser: Boolean) {
        stateLiveData.postValue(LibraryData(add, byUser))
    }

    /**
     * Ticks every second on the Timer thread. progressCountdown starts at 30 and drops by one per
     * tick, and the tick that finds it at 0 reports and sets it back to 30.
     */
    fun startProgressTimer() {
        progressTimer = Timer()
        progressTimerStarted = true
        val task = object : TimerTask() {
            override fun run() {
                if (!isPlayerStop) {
                    playSeconds += 1L
                }
                if (progressCountdown <= 0) {
                    // The report reads dpPlayer, so it runs in viewModelScope, on the main
                    // dispatcher, not on the Timer thread.
                    viewModelScope.launch { reportPlayTime() }
                    progressCountdown = 30
                } else {
                    progressCountdown -= 1
                }
            }
        }
        countdownTask = task
        progressTimer?.schedule(task, 0L, 1000L)
    }

    /**
     * Example: resolutions [1080, 720, 480] with 720 give clarityIndex 1. When several match, the
     * last one wins; when none does, the old index stays.
     */
    fun updateVideoList(videoList: List<MovieResult.VideoBean>, resolution: Int) {
        Logger.log("player\uff1avideoList:List<MovieResult.VideoBean>=$videoList")
        // If several videos share the resolution, the last one wins. If none match, clarityIndex
        // keeps its earlier value.
        videoList.forEachIndexed { index, bean ->
            if (bean.resolution == resolution) {
                clarityIndex = index
                bean.isSelected = true
            }
        }
        getCurrentEpisode()?.let { episode ->
            episode.videos?.clear()
            // The episode's list is cleared and refilled with videoList, so later clarity lookups
            // use the new entries.
            episode.videos?.addAll(videoList)
            Logger.log("player\uff1aepisodeBean.videos=${episode.videos}")
        }
        refreshClarity()
    }

    suspend fun loadTitbitVideo(titbitsVideoId: Long?): ApiResult<VideoBean> {
        val params = HashMap<String, String>()
        // Cache type 3 is keyed by these parameters, so each titbit id is cached on its own.
        params["movieId"] = movieId.toString()
        if (titbitsVideoId != null) params["titbitsVideoId"] = titbitsVideoId.toString()

        val cacheKey = 3
        getCachedVideo(cacheKey, params)?.let { return it }

        val requestResult = filmRepository.requestVideo(params)

        cacheVideoState(cacheKey, params, requestResult)
        return requestResult
    }

    // Reports the film once, no earlier than a second after the first call
    fun reportFilmData() {
        if (reportStartTime == 0L) {
            reportStartTime = System.currentTimeMillis()
            return
        }
        if (System.currentTimeMillis() - reportStartTime <= 1000L) {
            return
        }
        if (isFilmDataReported) {
            return
        }
        isFilmDataReported = true
        launch({
            val token = AccountPrefs.getToken(DqApplication.getAppContext())
            val userId = AccountPrefs.getUserId(DqApplication.getAppContext())
            // Needs a stored user id and token; !! throws otherwise, and the error block then
            // clears the flag.
            val body = ReportFilmDataBody(userId!!, 2, movieId, token!!)
            val result = reportRepository.reportFilmData(body)
            if (result is ApiResult.Failure) {
                isFilmDataReported = false
            }
        }, {
            isFilmDataReported = false
        }, {}, false, false)
    }

    /**
     * Ticks every second: seconds are counted while playing, the report fires when watchCountdown
     * reaches 0 (then reset to 300), and the stats are synced whenever the countdown is a multiple
     * of 5.
     */
    fun startWatchTimer() {
        watchTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                if (!isPlayerStop) {
                    watchSeconds += 1L
                }
                if (watchCountdown <= 0) {
                    viewModelScope.launch { reportWatchTime() }
                    watchCountdown = 300
                } else {
                    watchCountdown -= 1
                }
                if (watchCountdown % 5 == 0) {
                    syncWatchTime()
                }
            }
        }
        watchTimerTask = task
        watchTimer?.schedule(task, 0L, 1000L)
    }

    // Seconds until the next progress report (every 30 s) and watch-time report (every 300 s).
    private var progressCountdown = 30

    private var watchCountdown = 300

    private var watchSeconds = 0L

    // The periodic progress report: the position (s) of the playing episode.
    private fun reportPlayTime() {
        // The player position in ms becomes seconds for the report.
        reportPlayProgress((dpPlayer.currentPositionWhenPlaying / 1000).toInt())
    }

    private fun reportWatchTime() {
        // Calls the reportWatchTime(Int) overload with the position in seconds.
        reportWatchTime((dpPlayer.currentPositionWhenPlaying / 1000).toInt())
    }

    // The play statistics follow the seconds counted.
    private fun syncWatchTime() {
        // The stats take ms, so the counted seconds are multiplied by 1000.
        PlayStatsHelper.getInstance().saveMovieLookingTimes(watchSeconds * 1000)
    }

    // The player's current clarity follows the selected video of the episode.
    private fun setClarityList(videos: List<MovieResult.VideoBean>) {
        val source = dpPlayer.jzDataSource ?: return
        val index = videos.indexOfFirst { it.isSelected == true }
        // A missing selection (-1) or an index past urlsMap leaves the player's index as it was.
        if (index in 0 until source.urlsMap.size) source.currentUrlIndex = index
    }

    // Plays the chosen clarity video of the current episode from the current position.
    private fun playVideoAction(
        video: MovieResult.VideoBean, videoUrl: String?, premiumBrands: Boolean, result: ApiResult<VideoBean>,
    ) {
        // Without a data source, an episode video list or a URL, nothing is changed.
        val source = dpPlayer.jzDataSource ?: return
        val videos = getCurrentEpisode()?.videos ?: return
        dpPlayer.setPremiumBrands(premiumBrands)
        // urlsMap is rebuilt with the new URL under the selected description, and the player's url
        // index moves to clarityIndex.
        setSource(source, videos, videoUrl ?: return)
        video.isSelected = true
        playingPreview = (result as? ApiResult.Success)?.data?.isPreview
        // The current position carries over, so a clarity change resumes where it was.
        prepareSource(source, dpPlayer.currentPositionWhenPlaying)
    }

    // Switching language ends the ad that played.
    private fun setPlayingAdsDefault() {
        // Called by selectLanguage, so a language switch clears isAdsPlayerShowing.
        isAdsPlayerShowing = false
    }

    // An ad before the next episode, when ads are on and the plan is not ad-free.
    private fun playAds() {
        if (AdsCache.isOn() && !UserManager.instance.isAdFree()) showRewardAdsOnPlayer()
    }

    private var noAdType: Int? = null

    private var fullAdJumpCount = false

    private var fullAdNoAdType: Int? = null

    fun setNoAdType(type: Int?) {
        noAdType = type
    }

    fun isFullAdJumpCount(): Boolean {
        return fullAdJumpCount
    }

    fun setFullAdJumpCount(jump: Boolean) {
        fullAdJumpCount = jump
    }

    fun setFullAdNoAdType(type: Int?) {
        fullAdNoAdType = type
    }

    // A reported error is remembered so that the same code for the same URL is not reported again.
    private fun reportVideoErrorAction(code: String, url: String) {
        // Only successful reports are remembered, so a failed report can be sent again.
        lastErrorCode = code
        lastErrorUrl = url
    }

    // The film recommended after this one (the first of its "more like this"), once fetched.
    private var nextMovie: MovieResult.MovieBean? = null

    private fun showNextMovieAction(
        state: Ref.BooleanRef, isFinish: Boolean, context: Context, movieType: Int,
    ): suspend CoroutineScope.() -> Unit {
        return {
            // Takes the first film of the "more like this" result; a failure or an empty list
            // leaves it null and marks the state failed.
            nextMovie = (getPlaybackController().getMoreLikeFilms(movieId) as? ApiResult.Success)?.data?.firstOrNull()
            if (nextMovie == null) state.element = false
        }
    }

    private fun showNextMovieError(state: Ref.BooleanRef): suspend (HandleException) -> Unit {
        return { state.element = false }
    }

    // Near the end (isFinish) the player shows the recommended film; earlier it is only fetched.
    private fun showNextMovieFinish(
        state: Ref.BooleanRef, context: Context, isFinish: Boolean, movieType: Int,
    ): suspend () -> Unit {
        return {
            val next = nextMovie
            // A found film sets hasShownPrompt even when no toast is shown.
            if (state.element && next != null) {
                hasShownPrompt = true
                if (isFinish) {
                    val text = context.getString(R.string.player_toast_next_movie, next.title)
                    getToastInfo().postValue(PlayerToastInfo(SpannableStringBuilder(text), 6000L))
                }
            }
        }
    }

    fun refreshClarity() {
        // Without a current episode or video list, nothing is refreshed.
        getCurrentEpisode()?.videos?.let {
            setClarityList(it)
            dpPlayer.updateClarityTxt()
        }
    }

    suspend fun playEpisode(seek: Long, isReplay: Boolean, isPlayNextEpisode: Boolean) {
        val currentMovie = movie
        val episodes = currentMovie.episodes
        if (episodes.isNullOrEmpty() || currentMovie.id == null) return

        val episode = getCurrentEpisode()
        val videos = episode?.videos
        if (episode == null || videos.isNullOrEmpty() || episode.id == null) return

        var clarityLimit: Int
        // The clarity limit is the cached permission count, or fetched here when not loaded yet.
        // It stays -1 when the fetch fails, which turns off the limit in selectClarityIndex.
        if (UserManager.instance.permissionsLoaded.get()) {
            clarityLimit = UserManager.instance.permissionCount
        } else {
            clarityLimit = -1
            val permissions = fetchVipPermissions()
            if (permissions is ApiResult.Success) {
                val list = permissions.data
                if (list != null) {
                    VipLocalCache.saveVipPermissions(LocalVipPermissions(list))
                }
                UserManager.instance.permissionsLoaded.set(true)
                clarityLimit = UserManager.instance.permissionCount
            }
        }

        // Keys follow the order of the videos. renameDuplicateResolutions makes descriptions
        // unique first, so no key overwrites another.
        val clarityMap = LinkedHashMap<String, String>()
        for (it in videos) {
            val resolutionDescription = it.resolutionDescription
            if (resolutionDescription != null) {
                clarityMap[resolutionDescription] = ""
            }
            it.isSelected = false
        }

        // Fills clarityIndex, which the next line reads with !!.
        selectClarityIndex(episode, clarityMap.size, clarityLimit, isPlayNextEpisode)

        // clarityIndex must already hold a valid index into videos at this point.
        val video = videos[clarityIndex!!]
        if (video.resolutionDescription == null) return
        video.isSelected = true

        val clarityPremium = video.premiumProPermission == true
        Logger.log("clarityPremium===${clarityPremium}---${video.resolution}===${clarityLimit}")
        // Uses the chosen video's resolution; the result is also cached.
        val result = fetchVideo(currentMovie.id!!, episode.id!!, video.resolution)
        if (result !is ApiResult.Success) {
            if (result is ApiResult.Failure) {
                Logger.log("player\uff1aResState.===${result.exception}")
                toastStr.postValue(result.exception.msg)
            }
            return
        }
        if (result.data?.inBlacklist == true) {
            errorLiveData.postValue(result.data?.downloadUrl)
            return
        }
        // A denied result shows a centered toast and does not play.
        if (result.data?.permissionDenied == true) {
            toastCenterStr.postValue(
                DqApplication.getAppContext().getString(R.string.player_not_permission)
            )
            return
        }
        val url = result.data?.videoUrl
        withContext(Dispatchers.Main) {
            // Everything needed to start the stream is handed to PlayVideoCoroutine on the main
            // thread.
            PlayVideoCoroutine(this@FilmDetailViewModel, url, clarityMap, video, episode, isReplay, clarityPremium, result, videos, seek)
        }
    }

    fun setTrackBean(bean: TrackBean) {
        // -1 means the track has no video of its own.
        individualVideoId = if (bean.existIndividualVideo == true) bean.id else -1L
    }

    fun setAutoPlay(enabled: Boolean) {
        this.autoPlay3 = enabled
    }
    fun setSubtitles(videoList: List<MovieResult.VideoBean>?, subtitleList: List<MovieResult.Subtitle>?) {
        // Needs clarityIndex set and in range for the current episode's videos.
        if (clarityIndex==null) return
        if (videoList.isNullOrEmpty()) return
        val episode = getCurrentEpisode() ?: return
        val videos = episode.videos ?: return
        // Indexes the episode's own video list, so clarityIndex must be within its range.
        val video = videos[clarityIndex!!]
        val resolution = video.resolution ?: return
        // index holds a resolution value, not a list index.
        var index=resolution
        // 2. 清单按 resolution 降序排
        val resolutions = videoList.sortedByDescending { it.resolution }.map { it.resolution }
        if (resolutions.isEmpty()) return
        // 3. 清晰度选择逻辑
        if (!resolutions.contains(index)) {
            var nearestUp = -1
            var nearestDown = -1
            // Over a descending list, nearestUp ends as the smallest resolution above and
            // nearestDown as the largest below. Example: current 720 with [1080, 480, 360] gives
            // up 1080 and down 480, and 480 is chosen.
            for (r in resolutions) {
                if (r!! > index) nearestUp = r
                if (r < index && nearestDown == -1) nearestDown = r
            }
            index = when {
                nearestDown != -1 -> { nearestDown }
                nearestUp != -1 -> {  nearestUp }
                else -> {  0 }
            }
        }
        // 5. 应用清晰度选择
        updateVideoList(videoList, index)

        // 6. 应用字幕
        setSubtitles(subtitleList)
    }
    fun setCurrentPosition(position: Long?) {
        this.currentPosition = position
    }

    fun setFromHistory(fromHistory: Boolean) {
        this.fromHistory = fromHistory
    }
    /**
     * The callback runs on the main thread with the permission count. When the permissions are not
     * loaded and the first fetch fails, the completion block fetches once more.
     */
    fun checkVipAndPlay(callback: (Int) -> Unit) {
        launch({
            // VIP权限已加载，直接回调
            if (UserManager.instance.permissionsLoaded.get()) {
                val permissionCount = UserManager.instance.permissionCount
                withContext(Dispatchers.Main) {
                    callback(permissionCount)
                }
            } else {
                // 首先尝试获取VIP权限信息
                val result = fetchVipPermissions()
                if (result is ApiResult.Success) {
                    // 更新本地VIP权限缓存
                    result.data?.let { vipList ->
                        val localVipPermissions = LocalVipPermissions(vipList)
                        VipLocalCache.saveVipPermissions(localVipPermissions)
                    }
                    // 标记VIP权限已加载
                    UserManager.instance.permissionsLoaded.set(true)
                    // 获取更新后的VIP权限数量并回调
                    val permissionCount = UserManager.instance.permissionCount
                    withContext(Dispatchers.Main) {
                        callback(permissionCount)
                    }
                }
            }
        }, {
        }, {
            try {
                // 尚未加载VIP权限时再获取一次
                if (!UserManager.instance.permissionsLoaded.get()) {
                    val result = fetchVipPermissions()
                    if (result is ApiResult.Success) {
                        // 成功获取VIP权限，更新本地缓存
                        result.data?.let { vipList ->
                            val localVipPermissions = LocalVipPermissions(vipList)
                            VipLocalCache.saveVipPermissions(localVipPermissions)
                        }
                        UserManager.instance.permissionsLoaded.set(true)
                        // 获取VIP权限数量并触发回调
                        val permissionCount = UserManager.instance.permissionCount
                        withContext(Dispatchers.Main) {
                            callback(permissionCount)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }


    suspend fun fetchVipPermissions(): ApiResult<List<VipPermission>>? =
        getVipRepository().getVipPermissions()
    val vipRepositoryLazy: Lazy<VipRepository> = lazy { VipRepository() }
    private fun getVipRepository(): VipRepository = vipRepositoryLazy.value
    fun setDurationMs(durationMs: Long) {
          this.durationMs=durationMs
      }
    fun getAdTimer(): Timer? = adTimer

    fun stopInviteTimer() {
        Logger.log("PhoneDataFeatureManager", "stopInviteTimer===")
        adTimer?.cancel()
        adTimer = null
        adTask?.cancel()
        adTask = null
        lastPlayTimestamp = 0L
    }

    /**
     * 辅助方法：设置数据源
     */
    internal fun setSource(
        source: JZDataSource,
        videos: List<MovieResult.VideoBean>,
        videoUrl: String
    ) {
        // clarityIndex must be set and within the range of videos, or this throws.
        source.currentUrlIndex = clarityIndex!!
        val map = LinkedHashMap<String, String>()
        videos.forEach { video ->
            video.resolutionDescription?.let { desc ->
                map[desc] = ""
            }
            video.isSelected = false
        }
        val videoKey = videos[clarityIndex!!].resolutionDescription
        map[videoKey ?: ""] = videoUrl
        source.urlsMap = map
    }

    fun getLastReportTime(): Long {
        return lastReportTime
    }

    fun cancelRewardTimer(){
        Logger.log("rewardAdsTime====" + isMuted+"====2222")
        countDownTimer?.cancel()
        countDownTimer=null
    }

    /**
     * 准备视频源：根据上下文变化决定调用 `setUp` 创建播放实例 或 `changeUrl` 切换 URL
     */
    internal fun prepareSource(source: JZDataSource, currentPosition: Long, contextChanged: Boolean = false) {
        if (contextChanged) {
            // setUp gets the full screen mode only when the player should use full screen.
            val screen = if (PlayerHelper.shouldUseFullScreen(dpPlayer.context)) Jzvd.SCREEN_FULLSCREEN else Jzvd.SCREEN_NORMAL
            dpPlayer.setUp(source, screen, JZMediaExo::class.java)
            dpPlayer.seekToInAdvance = currentPosition
            dpPlayer.startPreloading()
        } else {
            // Jzvd.CURRENT_JZVD is the player Jzvd treats as current; changeUrl is used only when
            // that is dpPlayer.
            val needStartVideo = Jzvd.CURRENT_JZVD != dpPlayer
            if (needStartVideo) {
                val screen = if (PlayerHelper.shouldUseFullScreen(dpPlayer.context)) Jzvd.SCREEN_FULLSCREEN else Jzvd.SCREEN_NORMAL
                dpPlayer.setUp(source, screen, JZMediaExo::class.java)
                dpPlayer.seekToInAdvance = currentPosition
                dpPlayer.startVideo()
            } else {
                dpPlayer.changeUrl(source, currentPosition)
            }
        }
    }

    /**
     * 同一集内清晰度描述重复时，为后出现的描述追加 (n) 序号
     */
    private fun renameDuplicateResolutions(movie: MovieResult.MovieBean) {
        // Example: "720P", "720P", "720P" in one episode become "720P", "720P(1)", "720P(2)".
        // counts keeps each name given so far, so each repeat moves to the next free number.
        val episodes = movie.episodes ?: return
        for (episode in episodes) {
            val counts = LinkedHashMap<String, Int>()
            val videos = episode.videos ?: continue
            for (video in videos) {
                val description = video.resolutionDescription ?: continue
                var count = 0
                var name = description
                while (counts.containsKey(name)) {
                    count = counts[name]!! + 1
                    name = "$description($count)"
                    video.resolutionDescription = name
                }
                counts[name] = count
            }
        }
    }

    /**
     * 从 Intent 取 episode_id，与本地记录的集 id 不同时更新记录
     */
    suspend fun syncHistoryEpisode(intent: Intent?) {
        // A missing or non-positive episode_id leaves the record alone; a match is updated only
        // when its episode id differs.
        val episodeId = intent?.getLongExtra("episode_id", 0L) ?: 0L
        if (episodeId <= 0L) return
        val dao = AppDatabase.getInstance(DqApplication.getAppContext()).watchHistoryDao()
        val user = UserManager.getUser()
        val uid = user?.uid ?: 0L
        val history = dao.getHistory(uid, movieId.toString())
        if (history != null && history.episodeId != episodeId.toString()) {
            history.episodeId = episodeId.toString()
            dao.update(history)
        }
    }

    fun getCurrentIndex(): Int = currentIndex

    /**
     * The episode id is captured before the selection moves, so the next watch report names the
     * episode that was actually watched.
     */
    fun onNextEpisode() {
        changedEpisodeId = selectedEpisode.eid
        Logger.log(
            "resetWatchHistoryTime====click=next==333===changeEpId==" + changedEpisodeId)
        if (progressTimer != null) {
            progressTimer?.cancel()
            progressTimer = null
        }
        if (countdownTask != null) {
            countdownTask?.cancel()
            countdownTask = null
        }
        val position = (dpPlayer.currentPositionWhenPlaying / 1000).toInt()
        // The position goes out through reportPlayProgress, which does nothing for trailers.
        reportPlayProgress(position)
    }

    private lateinit var eventLiveData: MutableLiveData<PlayerEvent>

    fun getEventLiveData(): MutableLiveData<PlayerEvent> {
        return eventLiveData
    }

    fun resetRewardState() {
        isMuted = false
        // The 120 s reward countdown is cancelled and dropped.
        cancelRewardTimer()
    }

    /**
     * 停止计时器
     */
    fun stopTimer() {
        // Along with the timer, watchTime, playStartTime and the ad time are all set back to 0.
        Logger.log("stopTimer===")
        progressTimer?.cancel()
        progressTimer = null
        countdownTask?.cancel()
        countdownTask = null
        watchTime = 0
        playStartTime = 0
        resetAdsTime()
    }
    fun showLoading() {
        loadingLiveData.postValue(true)
    }

    var recordPosition: Long? = null
    var selectedSeasonIndex: Int? = null
    var selectedGroupIndex: Int? = null
    var isLoaded: Boolean = false
    var elapsedTime: Long = 0L
    private val repository by lazy { FilmDetailRepository() }

    /** 上报播放错误 */
    fun reportPlayError(
        episodeId: Long,
        movieId: Long,
        resolution: String,
        videoUrl: String
    ) {
        // The parameter named resolution carries the error code from handleUploadError.
        val guid = AppInfo.getGuid()
        val imei = AppInfo.getImei(DqApplication.getAppContext())
        val appVersion = AppInfo.getAppVersion()
        val errorInfo = MovieVideoErrorBody(
            episodeId.toString(),
            resolution,
            movieId.toString(),
            imei,
            guid,
            1,
            appVersion,
            videoUrl,
            System.currentTimeMillis().toString(),
            DqApplication.getAppContext().getChannel()
        )

        launch({
            when (repository.reportVideoError(errorInfo)) {
                is ApiResult.Success -> withContext(Dispatchers.Main) {
                    reportVideoErrorAction(resolution, videoUrl)
                }
                is ApiResult.Failure -> {}
            }
        }, {
        }, {
        })
    }

    // 根据网络状态和清晰度限制选择清晰度下标
    fun selectClarityIndex(
        episode: MovieResult.EpisodeBean,
        mapSize: Int,
        clarityLimit: Int,
        isPlayNextEpisode: Boolean
    ) {
        // A new index is chosen when none is set yet, or on a next-episode play while clarity is
        // limited.
        if (clarityIndex == null || (isPlayNextEpisode && UserManager.instance.isClarityLimited())) {
            val videos = episode.videos ?: return

            for (index in 0 until videos.size) {
                val video = videos[index]
                Logger.log("netState===" + isCurrentResolution)
                // On the current network setting, playResolution is preferred; otherwise
                // mobileTrafficPlayResolution.
                if (isCurrentResolution) {
                    if (video.resolution == episode.playResolution) {
                        clarityIndex = index
                        break
                    }
                } else if (video.resolution == episode.mobileTrafficPlayResolution) {
                    clarityIndex = index
                    break
                }
            }

            // A limit replaces the preference: the index goes to the video just below the first
            // one at or over the limit. Example: [360, 480, 720, 1080] with limit 720 finds index
            // 2 and picks 1; a first match at index 0 stays 0.
            if (UserManager.instance.isClarityLimited() && clarityLimit > 0) {
                var targetIndex: Int? = null
                clarityIndex = 0

                videos.forEachIndexed { index, vb ->
                    val res = vb.resolution ?: 0
                    if (res >= clarityLimit && targetIndex == null) {
                        targetIndex = index
                    }
                }

                targetIndex?.let { idx ->
                    clarityIndex = if (idx > 0) idx - 1 else idx
                }
            }
        }

        if (clarityIndex == null) {
            clarityIndex = 0
        }

        // The index is also clamped to the clarity map's size.
        if (clarityIndex!! >= mapSize) {
            clarityIndex = 0
        }
    }

    /** 延迟显示下一部影片 */
    fun scheduleShowNextMovie(
        context: Context,
        isFinish: Boolean,
        movieType: Int
    ) {
        // Waits 10 s before asking; leaving viewModelScope cancels the wait.
        viewModelScope.launch {
            try {
                delay(10_000)
                showNextMovie(context, isFinish, movieType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun pauseWatchTimeTracking() {
        Logger.info("watchTimePause===watchTime==" + watchTime + "===isResumed==" + isResumed)

        // Any value other than true counts as a pause: the interval closes, ad time is added and
        // autoPlay is set. A resume restarts all three timestamps.
        if (isResumed != true) {
            watchTime += System.currentTimeMillis() - playStartTime
            if (isAdShowing) {
                if (lastPlayTimestamp != 0L) {
                    if (!autoPlay) {
                        // lastPlayTimestamp holds a wall-clock timestamp, not a playback position.
                        // This adds the milliseconds since it was set.
                        adsStartTime += System.currentTimeMillis() - lastPlayTimestamp
                        Logger.log(
                            "PhoneDataFeatureManager", "watchTimePause -=- saveMovieLookingTimes"
                        )
                        PlayStatsHelper.getInstance().saveMovieLookingTimes(adsStartTime)

                        if (adsStartTime.div(1000) >= 299) {
                            PlayStatsHelper.getInstance().showRewardAds(
                                PlayStatsHelper.getRewardTarget()
                            )
                        }
                    }
                }
            }
            Logger.info("showRewardAds=====watchTimePause===1111==watchAdsTime===" + watchAdsTime + " System.currentTimeMillis() - watchAdsTimeStart====" + (System.currentTimeMillis() - watchAdsTimeStart) + " watchAdsTimeStart===" + watchAdsTimeStart)
            // The reward is asked for at 297 s of ad time, but only when it has not been shown.
            if (!PlayStatsHelper.getInstance().isRewardShown()) {
                if (adsStartTime.div(1000) >= 297) {
                    PlayStatsHelper.getInstance().showRewardAds(
                        PlayStatsHelper.getRewardTarget()
                    )
                }
            }
            // An open ad-watch interval is closed into watchAdsTime.
            if (watchAdsTimeStart > 0L) {
                watchAdsTime += System.currentTimeMillis() - watchAdsTimeStart
            }
            autoPlay = true
            return
        }
        playStartTime = System.currentTimeMillis()
        lastPlayTimestamp = System.currentTimeMillis()
        watchAdsTimeStart = System.currentTimeMillis()
        autoPlay = false
    }

    /**
     * Nothing happens while fullMovieSent is true. An existing timer is restarted with start;
     * otherwise a 120 s timer keeps fullMovieSent true while it ticks and clears it when it
     * finishes.
     */
    fun startRewardAdsCountdown() {
        Logger.info("rewardAdsTime====" + fullMovieSent + "====1111")
        if (fullMovieSent) return
        Logger.info("rewardAdsTime====" + fullMovieSent + "====" + (countDownTimer == null) + "===3333")

        if (countDownTimer != null) {
            countDownTimer!!.start()
            return
        }

        countDownTimer = object : CountDownTimer(120000L, 1000L) {

            override fun onTick(millisUntilFinished: Long) {
                Logger.info("rewardAdsStartTime====onTick")
                fullMovieSent = true
            }

            override fun onFinish() {
                Logger.info("rewardAdsStartTime====onFinish")
                fullMovieSent = false
            }
        }.start()
    }

    fun clearVideoResultCache() {
        // Every cached result goes, so the next request of each kind asks the server again.
        videoCache.clear()
    }

    fun trackMovieLookup() {
        val movieBean = getCurrentMovie()
        // Without a loaded film, only the movie id is sent.
        if (movieBean == null) {
            ScheduleRepository.getInstance().requestSchedule(1, movieId.toString())
            return
        }
        val countryIds = getCurrentMovie()?.countryIds
        val movieType = getCurrentMovie()?.movieType
        val tagIds = getCurrentMovie()?.tagIds
        val movieIdStr = movieId.toString()
        ScheduleRepository.getInstance().requestScheduleByMovie(
            1,
            countryIds,
            movieType,
            tagIds,
            movieIdStr
        )
    }

    fun resetProgress() {
        // With no arguments, the selection is checked and fixed without moving it.
        reportProgress()
    }

    fun startFilmPlayIfLoggedIn(context: Context, movieId: String) {
        if (!isLogin()) return
        launch({
            FilmStartPlayCoroutine(context, movieId, this@FilmDetailViewModel)
        }, {
        }, {
        }, false, false)
    }

    /**
     * The result is truncated to whole pixels.
     */
    fun spToPx(context: Context, sp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    fun getCurrentMovie(): MovieResult.MovieBean? {
        if (::movie.isInitialized) {
            return movie
        }
        return null
    }

    /**
     * Positions under 5 s are not stored. A row is updated when one exists for this user and
     * episode, and inserted otherwise; guests use uid 0.
     */
    fun saveWatchHistory(seconds: Int) {
        if (seconds < 5) return
        val episode = getCurrentEpisode() ?: return
        val episodeId = episode.id ?: return

        launch({
            val dao = AppDatabase
                .getInstance(DqApplication.getAppContext())
                .playerHistoryDao()

            val user = UserManager.getUser()
            val uid = user?.uid ?: 0L
            val episodeIndex = selectedEpisode.index
            val historyMovieId = getHistoryMovieId()
            val positionSec = seconds
            val now = System.currentTimeMillis()
            val movieBean = movie
            val name = movieBean.title
            val duration = getCurrentEpisode()?.duration ?: 0

            val moveType = getCurrentMovie()?.movieType ?: 1
            val history = PlayerHistoryEntity(
                0, uid,  historyMovieId, episodeId.toLong(), episodeIndex,
                positionSec, now, name,
                duration, moveType
            )


            val exist = dao.findByEpisode(uid, episodeId.toLong())
            if (exist == null) {
                dao.insert(history)
            } else {
                history.id = exist.id
                dao.update(history)
            }
        }, {
        }, {
        }, false)
    }

    /**
     * The span covers " cancel " with its spaces. A tap posts the skip choice and saves false for
     * the intro or ending flag.
     */
    fun buildCancelSkipText(context: Context, isStart: Boolean): SpannableStringBuilder {
        val headRes = if (isStart) {
            R.string.player_toast_cancel_skip_start
        } else {
            R.string.player_toast_cancel_skip_end
        }
        val head = context.getString(headRes)
        val cancel = context.getString(R.string.player_cancel)

        return SpannableStringBuilder().apply {
            append("$head ")
            val start = length
            append(" $cancel ")
            val end = length
            // 黄色高亮
            setSpan(
                ForegroundColorSpan(
                    context.resources.getColor(R.color.yellow_nav_text_selected)
                ),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // 点击取消
            setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    skipChoiceLiveData.postValue(true)
                    if (isStart) {
                        saveSkipIntro(false)
                    } else {
                        saveSkipEnding(false)
                    }

                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun initFromIntent(intent: Intent?, movieId: String, isChangeSeason: Boolean) {
        launch({
            // The true argument is isShowDialog, so a loading dialog shows while the film loads.
            LoadMovieDetailAction(movieId, this@FilmDetailViewModel, isChangeSeason)()
        }, {

        }, {
        }, true)
    }

    /**
     * Example: with five episodes, index 3 gives true and index 4 gives false; -1 gives false.
     */
    fun hasNextEpisode(): Boolean {
        val episodes = movie.episodes ?: return false
        val idx = getSelectedEpisodeIndex()
        return idx >= 0 && idx < episodes.size - 1
    }

    private val watchTimePause: Long = 300L
    private var watchTimeStart: Long=0
    /**
     * Set by finishPlayback once the movie report is started, so it is sent once per view model.
     */
    private var hasReport: Boolean=false
    /**
     * Set when finishPlayback reaches 300 s, so that recommendation fetch runs once.
     */
    private var hasShowCount: Boolean = false
    var currentEpisodeId=0L

    private var messageLiveData = MutableLiveData<String>()

    private val RELOAD_PLAYER_ACTION = "RELOAD_PLAYER_ACTION"

    var isCanChange: Boolean = false
    var isCanRetry: Boolean = false

    var isAdsPlayerShowing=false

    /**
     * The position argument is sent as time. The request needs login and the isAutoNext gate open,
     * and the gate closes until the request ends in any way.
     */
    fun reportWatchTime(currentPositionWhenPlaying: Int) {
        Logger.log("saveWatchHistory===${watchTime}")
        Logger.log("isPlayerStop===$isPlayerStop  isResumed====$isResumed ")
        if (isResumed == true && selectedEpisode.index >= 0&&!ignoreProgress) {
            watchTime += (System.currentTimeMillis() - playStartTime)
            val time = watchTime / 1000
            if (playStartTime==0L){
                return
            }
            Logger.log("watchTimePause===444====time===$time=watchTime==$watchTime===watchTimeStart==$playStartTime")
            // The interval starts again from now, so the time just added is not counted again.
            playStartTime = System.currentTimeMillis()
            Logger.log("saveWatchHistory===${time}")
            Logger.log("dpPlayer.currentPositionWhenPlaying===${currentPositionWhenPlaying}")
            if (!isLogin()){
                return
            }
            if (!isAutoNext){
                return
            }
            isAutoNext=false
            val network =
                if (NetworkTypeHelper.isWifi(DqApplication.getAppContext())) 1 else 2
            val token = AccountPrefs.getToken(DqApplication.getAppContext())
            val userId = AccountPrefs.getUserId(DqApplication.getAppContext())
            val versionCode: String =
                AppInfo.getAppVersion(DqApplication.getAppContext())
            val spreadId: String? = AppInfo.getChannel(DqApplication.getAppContext())
            // changedEpisodeId is preferred while above -1; otherwise the selected episode's id is
            // sent.
            var episodeId=changedEpisodeId
            if (episodeId<=-1){
                episodeId=selectedEpisode.eid
            }
            Logger.log("resetWatchHistoryTime====click=next==555===changeEpId==${changedEpisodeId}====eid===$episodeId")
            val body = SaveWatchHistoryBody(
                time = currentPositionWhenPlaying,
                eid = episodeId.toString(),
                mid = movie.id.toString(),
                sid = lastSeekTime,
                network = network,
                userId = userId,
                versionCode = versionCode,
                spreadId = spreadId,
                token = token!!,
                deviceId = AppInfo.getDeviceId(DqApplication.getAppContext())
            )
            // Cleared once put in the body, so the seek target is sent once.
            lastSeekTime = 0
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val apiResult =
                        getPlaybackControllerBridge(this@FilmDetailViewModel).reportHistory(data = body)
                    when (apiResult) {
                        is ApiResult.Success -> {
                            setAutoNextBridge(this@FilmDetailViewModel,true)
                            changedEpisodeId = -1L
                        }
                        is ApiResult.Failure -> {
                            setAutoNextBridge(this@FilmDetailViewModel,true)
                        }
                    }
                } catch (e: Exception) {
                    Logger.error(e)
                    setAutoNextBridge(this@FilmDetailViewModel,true)
                }
            }

        }
    }

    /**
     * 构建免费广告弹窗文案
     */
    fun buildRewardAdsToast(context: Context,time:Int):SpannableStringBuilder{
        Logger.log("showRewardAds=====showAds==Toast===$time")
        val baseHint = context.getString(R.string.player_toast_show_ads)
        // The format string takes the time number.
        val formatHint = String.format(baseHint, time)
        val builder = SpannableStringBuilder()
        builder.append(formatHint)
        return builder
    }

    /**
     * 构建跳过片头/片尾提示文案
     */
    fun buildSkipToast(context: Context,isStart:Boolean,episode: MovieResult.EpisodeBean): SpannableStringBuilder {
       // The title comes from the intro or ending string, followed by yes and no spans that share
       // one color.
       val title  =if(isStart){
                        context.getString(R.string.player_toast_skip_start)
                    }else{
                        context.getString(R.string.player_toast_skip_end)
                    }
                    val yes = context.getString(R.string.player_toast_skip_yes)
                    val no = context.getString(R.string.player_toast_skip_no)
                    val builder = SpannableStringBuilder()
        builder.append("$title ")
        val startIndex = builder.length
        builder.append(" $yes ")
        val midIndex = builder.length
        builder.append(" $no ")
        val endIndex = builder.length
        // 添加前景色
        builder.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.yellow_nav_text_selected)),
            startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 为 yes 和 no 添加点击事件

        val yesClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                skipChoiceLiveData.postValue(true)
                when {
                    isStart -> { // 跳过片头
                        skipBeginBridge(this@FilmDetailViewModel,true)
                        // The opening time is in seconds and must not be null here; 90 seeks to
                        // 90000 ms.
                        dpPlayer.mediaInterface?.seekTo(episode.episodeOpeningTime!! * 1000L)
                    }
                    else -> { // 跳过片尾
                        skipEndBridge(this@FilmDetailViewModel,true)
                        // Skipping the ending plays the next episode at once.
                        playNextEpisode()
                    }
                }

            }

            override fun updateDrawState(ds: TextPaint) {
                // 去除下划线
                ds.isUnderlineText = false
            }
        }
        // The no span is a ToggleClickSpan built with isStart and this view model.
        val noClickableSpan = ToggleClickSpan(isStart,this)
        builder.setSpan(yesClickableSpan, startIndex, midIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(noClickableSpan, midIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * 跳转到对应集
     */
    fun seekToEpisode(eid:Long,seek:Int):Boolean{
        // Needs movie set. Returns true and publishes the selection on the first episode with a
        // matching id; an id of 0 or no episodes gives false.
        if (eid ==0L || movie.episodes.isNullOrEmpty()) {
            return false
        }
        movie.episodes?.forEachIndexed { index, episode ->
            episode.id?.let {
                if (it==eid){
                    selectedEpisode=EpisodeSelectedData(index,eid,seek)
                    selectedEpisodeLiveData.postValue(selectedEpisode)
                    return true
                }
            }
        }
        return  false
    }


    fun finishPlayback() {
        // Same gate as reportWatchTime: resumed, an episode chosen and not a trailer.
        if (isResumed == true && selectedEpisode.index >= 0&&!ignoreProgress) {
            watchTime += (System.currentTimeMillis() - playStartTime)
            val time = watchTime / 1000
            if (playStartTime==0L){
                return
            }

            // At MIN_REPORT_SECONDS (300 s) a logged-in user's movie report is sent once, and its
            // outcome is kept in hasReportedWatch through setUserPaused.
            if (time >= MIN_REPORT_SECONDS&&!hasReport) {
                if (isLogin()){
                    hasReport = true
                    viewModelScope.launch {
                        try {
                            val mid = movie.id ?: return@launch
                            val apiResult =
                                getPlaybackControllerBridge(this@FilmDetailViewModel).reportMovie(data = MovieIdBody(mid, getMovieBridge(this@FilmDetailViewModel).movieType ?: 1))
                            when (apiResult) {
                                is ApiResult.Success -> {
                                    setUserPaused(this@FilmDetailViewModel, true)

                                }
                                is ApiResult.Failure -> {
                                    setUserPaused(this@FilmDetailViewModel, false)
                                }
                            }
                        } catch (e: Exception) {
                            setUserPaused(this@FilmDetailViewModel, false)
                            Logger.error(e)
                        }
                    }
                }
            }

            // At 300 s the recommendation is fetched once, through the activity.
            if (time >= 300L&&!hasShowCount) {
                hasShowCount=true
                activity?.let {
                    showNextMovie(it,false,1)
                }
            }
            // The interval starts again from now for the next call.
            playStartTime = System.currentTimeMillis()
        }
    }

    fun getHistoryMovieId(): Long {
        return movieId
    }


    /**
     * Needs movie set. When no episode is chosen yet, a stored point within 7 days picks the
     * episode and start seconds; an older point is deleted.
     */
    fun restoreWatchHistory(){
        val episodes = movie.episodes
        if (!episodes.isNullOrEmpty()&&movie.id!=null){
            launch({
                // The history lookup runs only when getSelectedEpisodeIndex() is below 0. The preview
                // flag is posted in every case.
                if (getSelectedEpisodeIndex()<0){
                    val userIdInfo = UserManager.getUser()?.uid?:0L
                    val playerHistoryDao =   AppDatabase.getInstance(DqApplication.getAppContext()).playerHistoryDao()
                    val playerHistoryEntity =
                    playerHistoryDao.getHistory(userIdInfo, getHistoryMovieId() )
                    playerHistoryEntity?.let {
                        if (isUpdateDueBridge(this@FilmDetailViewModel,it.updateTime)){
                            var index = it.index
                            // Example: a stored index 2 whose episode id differs from the stored
                            // eid falls back to a search of all episodes by id. No match leaves
                            // the selection alone.
                            if (index<episodes.size){
                                val episodeId = episodes[index].id
                                if (episodeId == null || episodeId != it.eid){
                                    index=-1
                                }
                            }else{
                                index=-1
                            }
                            if (index<0)
                            for (i in episodes.indices) {
                                if (episodes[i].id?.equals(it.eid)==true){
                                    index=i
                                    break
                                }
                            }
                            if (index<0 ){ return@let}

                                setSelectedEpisodeBridge(this@FilmDetailViewModel, EpisodeSelectedData(index, it.eid, it.playTime))
                                getEpisodeSelectedData().postValue(getSelectedEpisodeBridge(this@FilmDetailViewModel))
                            }else{
                            playerHistoryDao.delete(it)
                        }
                    }
                }
                getPreviewLiveData().postValue(true)
            },error = {

            }, complete = {
            }, isShowDialog = false, isEnableDialog = false)
        }
    }

    /**
     * 展示下一个电影推荐
     */
    fun showNextMovie(context: Context, isFinish: Boolean,movieType:Int) {
        // One shared flag, starting true, links the fetch, error and completion blocks; the fetch
        // or error clears it.
        val startState = Ref.BooleanRef()
        startState.element = true

        launch(
            block = showNextMovieAction(startState, isFinish, context, movieType),
            error = showNextMovieError(startState),
            complete = showNextMovieFinish(startState, context, isFinish, movieType),
            isShowDialog = false, isEnableDialog = false
        )
    }

    fun buildSpeedToast(context: Context, speedItem: SpeedBean): SpannableStringBuilder {
        val playerOpen = context.getString(R.string.player_toast_open)
        val playerSpeed = context.getString(R.string.player_toast_speed)
        val speedText = playerOpen + " " + speedItem.getText() + " " + playerSpeed
        val builder = SpannableStringBuilder(speedText)
        
        val speedColor = context.resources.getColor(R.color.player_speed_txt)
        // The span starts at the space before the speed and covers it: "Open" and "1.5x" give
        // range 4 to 9, which is " 1.5x".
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
     * The duration is in seconds and is passed as minutes. The returned minutes are stored times
     * 60: a config value of 45 gives 2700.
     */
    fun initFull45AdTime(duration: Int) {
        Logger.log("initFull45AdTime==duration==${duration}===fullScreen45MinAdsState==${fullScreen45MinAdsEnabled}")
        // A special group config takes priority, and the general interval is skipped.
        if (specialConfig != null){
            val spc = specialConfig ?: return
            adsState?.let { adIntervalMinutes = it.getFull45MinTimeSpecial(duration / 60, spc) * 60 }
            return
        }
        adsState?.let { adIntervalMinutes = it.getFull45MinTime(duration / 60) * 60 }
        Logger.log("initFull45AdTime==intervalTime==${adIntervalMinutes}")
    }

    fun reportPlayProgress(currentPosition: Int){
        if (ignoreProgress)return
        // Negative positions become 0.
        val seconds = if (currentPosition < 0) 0 else currentPosition
        getPlayingVideo()?.let {
            // Only a video flagged as not a preview is reported to the server; a null flag skips
            // it. Local history is saved in every case.
            if (it.isPreview() == false) {
                reportWatchTime(seconds)
            }
        }
        saveWatchHistory(seconds)
    }

    /**
     * Returns the selected track's id (or -1), the subtitle options with an "off" entry first, and
     * the tracks. When the selected track has its own video, its subtitles are listed; otherwise
     * the episode's are.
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
                                val languageId = subtitle.getLanguageId()
                                val title = subtitle.getTitle()
                                val url = subtitle.getUrl()
                                // Subtitles missing a language id, title or url are left out.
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
                            trackList.add(
                                0,
                                TrackBean(
                                    startTime,
                                    DqApplication.getAppContext()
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
            // When no track is selected, the default tracks are marked selected for later calls;
            // this call still returns -1 for the track.
            if (!hasSelected) {
                tracksTree.getTracks()?.forEach { bean ->
                    if (bean.isDefault()) {
                        bean.setSelected(true)
                    }
                }
            }
        }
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
                    DqApplication.getAppContext()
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

    fun scheduleOpeningTimeToast(movieType: Int?, episode: MovieResult.EpisodeBean) {
        // The callback runs when playback resumes, outside a trailer. It clears itself, so the
        // toast shows once per schedule.
        dismissCallback = {
            if (!isTrailer()) {
                // The toast is posted 3 s later and shown for 6 s. It is skipped when movieType
                // is 2 or when there is no positive opening time.
                dpPlayer.postDelayed({
                    if ((movieType == null || movieType != 2) &&
                        episode.getEpisodeOpeningTime() != null &&
                        episode.getEpisodeOpeningTime()!! > 0
                    ) {
                        // When intro skipping is already on, the toast offers cancel; otherwise it
                        // offers yes and no.
                        if (isSkipIntro()){
                            getToastInfo().postValue(
                                PlayerToastInfo(
                                    buildCancelSkipText(dpPlayer.context, true),
                                    6000L
                                )
                            )
                        }else{
                            getToastInfo().postValue(
                                PlayerToastInfo(
                                    buildSkipToast(dpPlayer.context, true, episode),
                                    6000L
                                )
                            )
                        }
                    }
                }, 3000L)
                dismissCallback = null
            }
        }
    }

    fun createVipToast(context: Context): SpannableStringBuilder {
        val format = context.getString(R.string.player_toast_subscribe_vip_tip)
        // The preview time is in seconds and is shown in minutes: 300 shows 5. A null preview time
        // shows 0.
        val formatted = String.format(format, (movie.getPreviewTime() ?: 0) / 60)
        
        val vipIcon = ContextCompat.getDrawable(context, R.drawable.ic_user_name_premium_vip)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
        
        val builder = SpannableStringBuilder()
        // The image span replaces the first of the three spaces. The text spans start at index 2,
        // so they cover the third space and the formatted text.
        builder.append("   ")
        builder.append(formatted)
        
        // The drawable must load, or !! throws.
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
            VipToastSuperscriptSpan(),
            2, builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        return builder
    }

    fun toggleLibrary(context: Context?) {
        val token = AccountPrefs.getToken(context)
        // A stored token is required. The state is posted as removed at once, and it is restored
        // when the request fails or throws.
        val body = LibraryStateBody(movieId.toString(), token!!)
        postFavoriteState(false, true)
        launch({
            val result = filmLibrary.updateState(body)
            if (result is ApiResult.Success) {
                toastStr.postValue(context?.getString(R.string.home_lib_cancel))
                return@launch
            }
            if (result is ApiResult.Failure) {
                toastStr.postValue(result.exception.msg)
                postFavoriteState(true, false)
                return@launch
            }
        }, { postFavoriteState(true, false) }, {}, false)
    }

    fun isUpdateDue(updateTime: Long): Boolean {
        val diff = System.currentTimeMillis() - updateTime
        // 604800000 ms is 7 days (7 × 24 × 3600 × 1000). A timestamp in the future gives a
        // negative diff, so it is not due.
        return diff > 0L && diff < 604800000L
    }

    @JvmName("onSubscribeClick")
    fun onSubscribeClick(context: Context?) {
        // An added film is removed; anything else, including no state yet, is added.
        val state = stateLiveData.value
        if (state != null && state.isAdded) {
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
                        // When the matching track has no selected subtitle, the episode's default
                        // subtitles are marked; in the other branch this is done every time.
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
                        episode.getSubtitles()?.forEach { subtitle ->
                            if (subtitle.isDefault()) {
                                subtitle.setSelected(true)
                            }
                        }
                        Logger.log("language===6666===${trackId}===subtitleSelected==${subtitleSelected}")
                    }
                    // The player is told whether a resolution switch happened before, and the app
                    // flag is then set true for later calls.
                    dpPlayer.setNewData(DqApplication.getAppContext().getMIsHaveSwitchResolution() == true)
                    DqApplication.getAppContext().setMIsHaveSwitchResolution(true)
                    dpPlayer.setTrackSubtitle()
                }
            }, { _ -> }, {
                // The subtitle check flag is set once the block completes.
                DqApplication.getAppContext().setCheckSubtitle(true)
            }, false, false)
        }
    }

    suspend fun requestBanners(ids: List<Int>): ApiResult<out List<BannerBean>> {
        val tk = AccountPrefs.getToken(DqApplication.getAppContext())
        // A stored token is required; !! throws without one.
        return homeApiService.fetchBanners(ids, tk!!)
    }

    var index: Int? = null

    fun getPlayingVideo(): VideoBean? {
        return currentVideo
    }

    /**
     * 应用默认语言配置
     *
     * @param movieBean 电影数据对象
     *
     * 根据系统语言设置匹配字幕和音轨，设置默认选中项
     */
    fun applyDefaultLanguage(movieBean: MovieResult.MovieBean) {
        // 获取系统语言
        val sysTemLanguage = FcmTokenManager.getSystemLanguage()?.value

        // 遍历所有剧集
        for (episodeBean in movieBean.episodes.orEmpty()) {
            // Each episode is handled on its own. individualVideoId takes the language of the last
            // matching track with its own video, across all episodes.
            var selected = false

            // 处理音轨语言
            var selectedAudio = false
            // 匹配的音轨是否有独立视频
            var hasIndividualVideo = false
            episodeBean.tracks?.forEach { tracks ->
                // 判断音轨语言是否匹配系统语言
                if (sysTemLanguage?.contains(tracks.abbreviate ?: "") == true) {
                    selectedAudio = true
                    Logger.log("language===sysTemLanguage?.language=$sysTemLanguage===tracks.abbreviate===${tracks.abbreviate}")

                    if (tracks.existIndividualVideo == true){
                        individualVideoId =  tracks.languageId ?: -1
                        hasIndividualVideo = true
                    }

                }
            }

            // 设置音轨默认选中状态
            if (selectedAudio) {
                episodeBean.tracks?.forEach {
                    // 判断是否为系统语言(默认选中)
                    it.isDefault = sysTemLanguage?.contains(it.abbreviate ?: "") == true
                    it.isSelected =  sysTemLanguage?.contains(it.abbreviate ?: "") == true
                    Logger.log("language===end==tracks===${it.abbreviate}==${it.isDefault}")
                }
            }

            // 检查是否需要处理字幕
            if (hasIndividualVideo) {
                // 检查音轨集中的字幕匹配
                episodeBean.tracks?.forEach { tracks ->
                    var selectedSubtitle = false
                    tracks.subtitles?.forEach {subtitles->
                        // 判断字幕语言是否匹配系统语言
                        if (sysTemLanguage?.contains(subtitles.abbreviate ?: "") == true) {
                            selectedSubtitle = true
                            Logger.log("language===sysTemLanguage?.language=$sysTemLanguage===tracks.abbreviate===${subtitles.abbreviate}")
                        }
                    }

                    // 设置音轨内字幕默认选中状态
                    if (selectedSubtitle) {
                        tracks.subtitles?.forEach {subTitles->
                            // 判断是否为系统语言(默认选中)
                            subTitles.isDefault = sysTemLanguage?.contains(subTitles.abbreviate ?: "") == true
                            subTitles.isSelected =  sysTemLanguage?.contains(subTitles
                                .abbreviate ?: "") == true
                            Logger.log("language===end==subtitles===${subTitles.abbreviate}==${subTitles.isDefault}")

                        }
                    }
                }
            }

            // 处理独立字幕
            episodeBean.subtitles?.forEach { episode ->
                // 判断字幕语言是否匹配系统语言
                if (sysTemLanguage?.contains(episode.abbreviate ?: "") == true) {
                    selected = true
                    Logger.log("language===sysTemLanguage?.language=$sysTemLanguage===tracks.abbreviate===${episode.abbreviate}")

                }
            }

            // 设置独立字幕默认选中状态
            if (selected) {
                // Episode-level subtitles follow the same rule: flags change only when at least
                // one matches.
                episodeBean.subtitles?.forEach {
                    // 判断是否为系统语言(默认选中)
                    it.isDefault = sysTemLanguage?.contains(it.abbreviate ?: "") == true
                    it.isSelected =  sysTemLanguage?.contains(it.abbreviate ?: "") == true
                    Logger.log("language===end==subtitles===${it.abbreviate}==${it.isDefault}")

                }

            }
        }

    }

    fun onChangeVideo(videos: List<MovieResult.VideoBean>) {

        // 标记是否为当前分辨率
        isCurrentResolution = false

        videos.forEach { video ->
            // 找到选中的分辨率视频
            if (video.isSelected == true) {
                // 检查当前播放列表中是否包含该分辨率
                currentVideo?.videos?.forEach { currentVideo ->
                    if (currentVideo.resolution == video.resolution) {
                        isCurrentResolution = true
                        Logger.log("onChangeVideo===isCurrentResolution=${video.resolutionDescription}")
                    }
                }
            }
        }
        Logger.log("onChangeVideo===isCurrentResolution=$isCurrentResolution")

    }

    fun loadAdsConfig() {
        // The three ad ids are fetched in one call. Each later step removes ids from tempId and
        // tempVideoId, and only what is left goes to the banner request.
        val tempId = arrayListOf(1031, 1063, 1019)
        launch({
            //接口fetchAdsState 获取广告id
            val listResult = playerRepo.fetchAdsState(tempId)
            if (listResult is ApiResult.Success) {
                val tempAdsState = ArrayMap<Int, AdsStateBean?>()
                val tempVideoId = mutableListOf<Int>()

                listResult.data?.forEach { bean ->
                    when (bean.id) {
                        // Id 1031 turns AdsCache on and stores its state, so the checks for the
                        // other ids in the next loop see it.
                        1031 -> {
                            AdsCache.setEnabled(true)
                            AdsCache.setMaxState(bean.changeAdsMaxStateBean())
                            AdsCache.setAdsState(bean)
                        }
                    }
                }

                listResult.data?.forEach {
                    tempVideoId.add(it.id)
                    when (it.id) {

                        1019 -> {
                            isSpeedEnabled = it.enable
                            if (it.enable) {
                                if (!AdsCache.isOn()) {
                                    // On a MutableList<Int>, remove(1019) removes the value 1019;
                                    // positions would need removeAt.
                                    tempId.remove(1019)
                                    tempVideoId.remove(1019)
                                    isSpeedEnabled = false
                                } else {
                                    val list = SelfOperateAdsHelper.getInstance().getAdList(true)
                                    if (list.isNullOrEmpty()) {

                                    } else {
                                        tempAdsState[1019] = AdsCache.getAdsState()
                                    }
                                }

                            } else {
                                tempId.remove(1019)
                                tempVideoId.remove(1019)
                            }
                        }

                        1031 -> {
                            tempId.remove(1031)
                            tempVideoId.remove(1031)
                        }

                        1063 -> {
                            setAutoPlayNext(it.enable)
                            setAdsState(it)
                            if (it.enable) {
                                if (!AdsCache.isOn()) {
                                    tempId.remove(1063)
                                    tempVideoId.remove(1063)
                                    setAutoPlayNext(false)
                                } else {
                                    // Only a config with group configs is put in tempAdsState for
                                    // the user group check.
                                    if (it.groupSpecialConfigs?.isNotEmpty() == true) {
                                        it.groupSpecialConfigs?.forEach { groupSpecialConfig ->
                                            tempAdsState[1063] = it
                                        }
                                    }

                                    val state = AdsCache.getAdsState()
                                    state?.let {
                                        // The jump-count flag and no-ad type come from AdsCache's
                                        // stored state, not from this entry.
                                        setAdsFlag(it.isJumpCount)
                                        setNoAdType(it.noAdType)
                                    }
                                    Logger.log("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==isJumpCount45Min==${adsFlag}")

                                }
                            } else {
                                tempId.remove(1063)
                                tempVideoId.remove(1063)
                            }
                        }
                    }
                }

                //只请求有特殊配置的广告
                tempId.clear()
                // tempId now holds the ids still present in the server result.
                tempId.addAll(tempVideoId)
                run {
                    if (tempAdsState.isEmpty()) return@run

                    val appId = AppInfo.getAppId(DqApplication.getAppContext())
                    val idList = ArrayList<ArrayList<Int>>()
                    val tempIdList = mutableListOf<Int>()
                    val tempGroupList = mutableListOf<GroupSpecialConfigBean>()
                    for (position in 0 until tempAdsState.size) {
                        val key = tempAdsState.keyAt(position)
                        val value = tempAdsState.valueAt(position)!!

                        val userGroupIds = value.userGroupIds
                        // An entry with main user group ids adds one list. Otherwise each group
                        // config with ids adds its own list, and that group config is kept in
                        // tempGroupList.
                        if (userGroupIds.isNullOrEmpty()) {//没有主配置
                            if (value.groupSpecialConfigs.isNullOrEmpty()) {
                                continue
                            } else {
                                value.groupSpecialConfigs?.let {
                                    it.forEach { groupValue ->
                                        if (groupValue.userGroupIds.isNullOrEmpty()) {

                                        } else {
                                            tempIdList.add(key)
                                            idList.add(groupValue.userGroupIds ?: arrayListOf())
                                            tempGroupList.add(groupValue)
                                        }
                                    }
                                }
                            }

                        } else {
                            tempIdList.add(key)
                            idList.add(value.userGroupIds ?: arrayListOf())
                        }
                    }
                    Logger.log("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==222==${tempIdList}====${tempGroupList}")


                    if (idList.isEmpty()) return@run

                    val adUserGroupBatchBody = AdUserGroupBatchBody(appId, idList)
                    val userGroupResult = playerRepo.fetchAdUserGroups(adUserGroupBatchBody)
                    if (userGroupResult is ApiResult.Success) {
                        val isVip = userGroupResult.data
                        if (!isVip.isNullOrEmpty()) {
                            // The results line up by position with idList and tempIdList. A
                            // different count clears tempId, and no banners are requested.
                            if (isVip.size == idList.size) {
                                val tempAdsBoolean = mutableListOf<Boolean>()
                                // 对应上id 进行分发流程处理
                                for (indext in 0 until isVip.size) {
                                    Logger.log("AdsConfig===tempIdList====${tempIdList[indext]}")
                                    when (tempIdList[indext]) {
                                         1019 -> {
                                            val bean = tempAdsState[1019]
                                            val noAdTypeJump = AdsCache.checkAdUsage(bean, isVip[indext], true, true, false)
                                            // A null result from checkAdUsage removes id 1019 from
                                            // the banner request.
                                            if (noAdTypeJump == null) {
                                                Logger.log("AdsConfig===FILM_DETAIL_FULL_ID===1111==isJumpCount==${isFullAdJumpCount()}")
                                                tempId.remove(1019)
                                            }
                                            bean?.let {
                                                setFullAdJumpCount(it.isJumpCount)
                                                setFullAdNoAdType(it.noAdType)
                                            }
                                            Logger.log("AdsConfig===FILM_DETAIL_FULL_ID==isJumpCount==${isFullAdJumpCount()}")
                                        }

                                        1063 -> {
                                            tempId.remove(1063)
                                            tempAdsBoolean.add(isVip[indext])
                                            Logger.log("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==1111==${tempAdsBoolean}")
                                        }
                                    }
                                }

                                Logger.log("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==333==${tempAdsBoolean}")

                                // Group configs at the positions where tempAdsBoolean is true are
                                // gathered, and the first becomes specialConfig for
                                // initFull45AdTime.
                                val isVipGroup = mutableListOf<GroupSpecialConfigBean>()
                                for (index in 0 until tempAdsBoolean.size) {
                                    if (tempAdsBoolean[index] == true) {
                                        isVipGroup.add(tempGroupList[index])
                                    }
                                }
                                Logger.log("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==444==${isVipGroup}")

                                if (isVipGroup.isNotEmpty()) {
                                    specialConfig =  isVipGroup[0]
                                }

                            } else {
                                tempId.clear()
                            }
                        } else {
                            tempId.clear()
                        }
                    } else if (userGroupResult is ApiResult.Failure){
                        tempId.clear()
                    }
                }



                // Banners are requested only for the ids that remain.
                if (tempId.isNotEmpty()) {
                    val response: ApiResult<List<BannerBean>?> =
                        requestBanners(tempId)

                    if (response is ApiResult.Success) {
                        val dataList = response.data
                        if (dataList.isNullOrEmpty()) return@launch

                        for (it in dataList) {
                            it.locationId?.toInt()
                        }
                    }
                }

            }

        }, {

        }, {

        }, false, false)
    }

    fun isSkipIntro():Boolean{
        // The stored flag is kept per movie id. This throws if movie is read before being set,
        // since it is lateinit.
        return MMKVManager.get().getBoolean(SKIP_BEGIN_KEY + movie.id, false)
    }

    fun getSelectedSubtitle(): Subtitle?{
        // Matching subtitles are marked selected and the others cleared. When nothing matches,
        // languageId goes back to null, so the next call picks defaults again.
        val episodeBean = getCurrentEpisode() ?: return null
        if (languageId == null) {
            initDefaultLanguages(episodeBean)
        }
        var selectSubtitle: Subtitle? = null
        // A track with its own video looks among that track's subtitles; otherwise among the
        // episode's.
        if (individualVideoId != -1L) {
            episodeBean.tracks?.forEach {
                val trackLanguageId = it.languageId
                if (trackLanguageId != null && trackLanguageId == individualVideoId) {
                    it.subtitles?.forEach { subtitle ->
                        if (subtitle.languageId == languageId) {
                            subtitle.isSelected = true
                            selectSubtitle = subtitle
                        } else {
                            subtitle.isSelected = false
                        }
                    }
                }
            }
        } else {
            episodeBean.subtitles?.forEach { subtitle ->
                if (subtitle.languageId == languageId) {
                    subtitle.isSelected = true
                    selectSubtitle = subtitle
                } else {
                    subtitle.isSelected = false
                }
            }
        }

        if (selectSubtitle == null) {
            languageId = null
        }
        return selectSubtitle
    }

    fun isSkipEnding(): Boolean {
        // Like isSkipIntro, this needs SKIP_END_KEY and movie set first.
        return MMKVManager.get().getBoolean(SKIP_END_KEY + movie.id, false)
    }

    /**
     * Needs movie set. Returns null when no episode is chosen or the index is out of range.
     */
    fun getCurrentEpisode(): EpisodeBean?{
        val episodeBeans = movie.episodes ?: return null
        val index = getSelectedEpisodeIndex()
        return if (index in episodeBeans.indices) {
            episodeBeans[index]
        } else {
            null
        }
    }

    fun getSelectedTrack(): Track? {
        // The track whose language matches trackLanguageId is marked selected and returned, and
        // the others are cleared; no match gives null.
        val episodeBean = getCurrentEpisode() ?: return null
        var selectedTrack: Track? = null
        if (trackLanguageId == null) {
            initDefaultLanguages(episodeBean)
        }

        episodeBean.tracks?.forEach {
            if (it.languageId == trackLanguageId) {
                it.isSelected = true
                selectedTrack = it
            } else {
                it.isSelected = false
            }
        }
        return selectedTrack
    }

    fun isTrailer(): Boolean = ignoreProgress

    fun getSelectedEpisodeIndex(): Int = selectedEpisode.index

    fun isFullScreen(): Boolean = fullScreen

    fun isAdsEnabled(): Boolean = adsEnabled

    /**
     * -1 means no track with its own video is chosen.
     */
    var individualVideoId: Long = -1L
    var write: Boolean = false
    var oldPosition: Long = startTime

    /**
     * The FilmRepository returned by getPlaybackController and getPlaybackControllerBridge.
     */
    val helperLazy = lazy { FilmRepository() }

    /**
     * Hides the subtitle view and sets languageId to startTime, which is 0. Only subtitles with
     * language id 0 stay selected, in the chosen track or, for -1, at episode level.
     */
    fun selectSubtitle(clickPlayerMenusSubtitle: Long) {
        dpPlayer.setSubtitleViewVisible(false)
        languageId = startTime
        val currentEpisode = getCurrentEpisode()
        if (currentEpisode != null) {
            if (clickPlayerMenusSubtitle != -1L) { //个体字幕
                currentEpisode.tracks?.forEach { track ->
                    if (track.languageId != null && clickPlayerMenusSubtitle == track.languageId) {
                        track.subtitles?.onEach { subtitle ->
                            subtitle.isSelected =
                                subtitle.languageId != null && subtitle.languageId == startTime
                        }
                    }
                }
            } else { //全片字幕处理
                currentEpisode.subtitles?.onEach { subtitle ->
                    subtitle.isSelected = subtitle.languageId != null && subtitle.languageId == startTime
                }
            }
        }
    }


    fun getEpisodeSelectedData(): MutableLiveData<EpisodeSelectedData> {
        return selectedEpisodeLiveData
    }

    fun getSourceIndex(): MutableLiveData<Int> {
        // Returns progressLiveData, the ad countdown values.
        return progressLiveData
    }

    fun isCompleted2(): Boolean {
        return completed
    }

    fun setBanner(bannerBean: BannerBean?) {
        banner = bannerBean
    }

    fun setSubtitleLanguageId(subtitleLanguageId: Long?) {
        languageId = subtitleLanguageId
    }

    fun getIndividualVideoLanguageId(): Long {
        return individualVideoId
    }

    fun getLoadingState(): MutableLiveData<Boolean> {
        // Returns errorFlagLiveData.
        return errorFlagLiveData
    }


    /**
     * The callback runs from the completion block with true when a point within 7 days exists. A
     * lookup that throws also reports true, through the error block.
     */
    fun checkWatchHistory(callback: (Boolean) -> Unit) {
        var isWatchHistory = false;
        launch(
            {
                Logger.log("isWatchHistory===222===---" + getCurrentEpisode() + "--" + getCurrentEpisode()?.id)
                val eid = getCurrentEpisode()?.id ?: return@launch
                val uid = UserManager.getUser()?.uid ?: 0L
                // Looks up the locally stored play history of the current episode for this user
                val entity = AppDatabase.getInstance(DqApplication.getAppContext()).playerHistoryDao()
                    .getPlayerHistory(uid, eid.toLong())
                Logger.info(
                    "uid:" + uid + " eid:" + eid.toLong() + " playerHistoryEntity:" +
                        JSON.toJSONString(entity)
                )
                if (entity != null) {
                    isWatchHistory = isUpdateDueBridge(
                        this@FilmDetailViewModel,
                        entity.updateTime
                    )
                }
            },
            {
                if (!isWatchHistory) {
                    isWatchHistory = true
                }
            },
            {
                callback.invoke(isWatchHistory)
            },
            false,
            false
        )
    }

    fun setAdsState(adsStateBean: AdsStateBean?) {
        adsState = adsStateBean
    }

    fun setTimerTask(task: TimerTask?) {
        countdownTask = task
    }

    fun getPlaybackController(): FilmRepository {
        return helperLazy.value
    }

    fun getToastInfo(): MutableLiveData<PlayerToastInfo?> {
        return toastInfoLiveData
    }


    // Picks the default track and subtitle languages when none has been chosen yet
    fun initDefaultLanguages(episode: MovieResult.EpisodeBean) {
        // The track is the first default one, or else the first track. individualVideoId is set
        // when that track has its own video.
        if (trackLanguageId == null) {

            val tracks = episode.tracks
            if (tracks != null) {
                for (track in tracks) {
                    if (track.isDefault == true) {
                        trackLanguageId = track.languageId
                        if (track.existIndividualVideo == true) {
                            individualVideoId = track.languageId ?: -1L
                        }
                        break
                    }
                }
            }

            if (trackLanguageId == null) {
                if (episode.tracks?.isNotEmpty() == true) {
                    trackLanguageId = episode.tracks?.get(0)?.languageId
                    if (episode.tracks?.get(0)?.existIndividualVideo == true) {
                        individualVideoId = episode.tracks?.get(0)?.languageId ?: -1L
                    }
                }
            }
        }

        // A default subtitle is looked for in the track with its own video, where the last default
        // wins, or at episode level, where the first wins. The first subtitle is the fallback.
        if (languageId == null) {
            if (individualVideoId != -1L) {
                episode.tracks?.onEach { track ->
                    if (track.languageId != null && track.languageId == individualVideoId) {
                        track.subtitles?.onEach { subtitle ->
                            if (subtitle.isDefault == true) {
                                languageId = subtitle.languageId
                            }
                        }

                        if (languageId == null) {
                            languageId = track.subtitles?.firstOrNull()?.languageId
                        }
                    }
                }
            } else {
                val subtitles = episode.subtitles
                if (subtitles?.isNotEmpty() == true) {
                    for (i in subtitles.indices) {
                        val subtitle = subtitles[i]
                        if (subtitle.isDefault == true) {
                            languageId = subtitle.languageId
                            break
                        }
                    }

                    if (languageId == null) {
                        languageId = episode.subtitles?.get(0)?.languageId
                    }
                }
            }
        }
    }

    fun setAutoPlayNext(enabled: Boolean) {
        // Turns the 45-minute ad prompt on or off for showRewardAdsIfNeeded.
        fullScreen45MinAdsEnabled = enabled
    }


    /**
     * byUser tells whether the state comes from the user's tap or from the server or a rollback.
     */
    data class LibraryData(
        val isAdded: Boolean,
        val byUser: Boolean
    )

    fun setSeekTarget(target: Long) {
        /**
         * Sent later as sid by reportWatchTime, then cleared.
         */
        lastSeekTime = target
    }


    companion object {

        /**
         * A companion value, so it is shared by every instance.
         */
        var debugEnabled = false

        const val TAG = "FilmDetailViewModel"

        /**
         * Seconds of watch time before finishPlayback sends the movie report.
         */
        const val MIN_REPORT_SECONDS = 300

        /**
         * Shared by every instance through the companion; isFlagSet and setFlag read and write it.
         */
        private var sharedFlag = false

        fun isFlagSet(): Boolean {
            return sharedFlag
        }

        fun setFlag(flag: Boolean) {
            sharedFlag = flag
        }

        // The accessors through which the page's action classes and callbacks reach this view model.
        fun getPlaybackControllerBridge(model: FilmDetailViewModel): FilmRepository {
            return model.getPlaybackController()
        }

        /**
         * Only renames duplicate clarity descriptions in place; the movie is not stored.
         */
        fun updateMovieBridge(model: FilmDetailViewModel, movie: MovieResult.MovieBean) {
            model.renameDuplicateResolutions(movie)
        }

        fun showMovieBridge(model: FilmDetailViewModel, movie: MovieResult.MovieBean) {
            model.showMovie(movie)
        }

        /**
         * Must run before any method that reads movie.
         */
        fun setMovieBridge(model: FilmDetailViewModel, movie: MovieResult.MovieBean) {
            model.movie = movie
        }

        fun getMovieBridge(model: FilmDetailViewModel): MovieResult.MovieBean {
            return model.movie
        }

        fun showLoginPrompt(model: FilmDetailViewModel) {
            model.showLoginPrompt()
        }

        fun getTitbitTitleBridge(model: FilmDetailViewModel, titbit: MovieResult.TitbitBean?): String {
            return model.getTitbitTitle(titbit)
        }

        fun resetStateBridge(model: FilmDetailViewModel) {
            model.postLoadingFalse()
        }

        fun prepareSourceDefault(model: FilmDetailViewModel, source: JZDataSource, currentPosition: Long) {
            model.prepareSource(source, currentPosition)
        }

        fun setAutoNextBridge(model: FilmDetailViewModel, autoNext: Boolean) {
            model.isAutoNext = autoNext
        }

        /**
         * Stores the movie report outcome in hasReportedWatch.
         */
        fun setUserPaused(model: FilmDetailViewModel, reported: Boolean) {
            model.hasReportedWatch = reported
        }

        fun skipBeginBridge(model: FilmDetailViewModel, check: Boolean) {
            model.saveSkipIntro(check)
        }

        fun skipEndBridge(model: FilmDetailViewModel, check: Boolean) {
            model.saveSkipEnding(check)
        }

        fun isUpdateDueBridge(model: FilmDetailViewModel, updateTime: Long): Boolean {
            return model.isUpdateDue(updateTime)
        }

        fun setSelectedEpisodeBridge(model: FilmDetailViewModel, data: EpisodeSelectedData) {
            model.selectedEpisode = data
        }

        fun getSelectedEpisodeBridge(model: FilmDetailViewModel): EpisodeSelectedData {
            return model.selectedEpisode
        }

    }


    /**
     * time is the display time in ms.
     */
    data class PlayerToastInfo(
        val text: SpannableStringBuilder,
        val time: Long
    )

    data class MovieDataInfo(
        val movieId: Long,
        val movieType: Int?,
        val title: String?,
        val memberLevel: Int?,
        val lastEpisodeCount: Int?,
        val serverTime: Long?,
        val countdownHour: Int?,
        val isFilmWoolUser: Boolean?
    ) : Serializable

}
