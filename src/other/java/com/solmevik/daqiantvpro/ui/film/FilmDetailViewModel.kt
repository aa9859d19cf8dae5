package com.solmevik.daqiantvpro.ui.film

import a8.Logger
import android.os.CountDownTimer
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import com.nornelix.base.base.BaseViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.SpeedBean
import com.solmevik.daqiantvpro.bean.respon.AdsStateBean
import com.solmevik.daqiantvpro.bean.respon.BannerBean
import com.solmevik.daqiantvpro.bean.respon.FilmUserStateBean
import com.solmevik.daqiantvpro.bean.respon.GroupSpecialConfigBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.ui.filmlibrary.FilmLibraryRepository
import com.solmevik.daqiantvpro.ui.main.home.HomeApiService
import com.solmevik.daqiantvpro.widgets.player.DetailPlayer
import r8.GroupApi
import s7.ApiResult
import x8.PlayStatsHelper
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    private val episodeUtils: com.solmevik.daqiantvpro.data.repository.EpisodeUtils by lazy { com.solmevik.daqiantvpro.data.repository.EpisodeUtils() }

    private val movieDataRepository: com.solmevik.daqiantvpro.data.repository.MovieDataRepository by lazy { com.solmevik.daqiantvpro.data.repository.MovieDataRepository() }

    val filmLibrary: FilmLibraryRepository by lazy { FilmLibraryRepository() }

    private val playerRepo: GroupApi by lazy { GroupApi() }

    private val downloadRepository: HomeApiService by lazy { HomeApiService() }

    private val SKIP_BEGIN_KEY = "skip_begin"

    private val SKIP_END_KEY = "skip_end"

    private val startTime: Long = -1

    lateinit var movie: MovieResult.MovieBean

    var movieLiveData = MutableLiveData<Pair<Boolean, MovieResult.MovieBean>>()

    var isLoggedIn: Boolean? = false

    var loadingLiveData2 = MutableLiveData<Boolean>()

    var toastLiveData = MutableLiveData<String>()

    /**
     * Only 1.0x is flagged true, which marks it as the starting speed.
     */
    private val speedList: MutableList<SpeedBean> = mutableListOf(

        SpeedBean(0.75f, "0.75x", false),

        SpeedBean(1f, "1.0x", true),

        SpeedBean(1.25f, "1.25x", false),

        SpeedBean(1.5f, "1.5x", false),

        SpeedBean(2f, "2.0x", false)

    )

    /**
     * This returns the backing mutable list itself, so callers see later changes to it.
     */
    fun getSpeedList(): List<SpeedBean> = speedList

    lateinit var detailPlayer: DetailPlayer

    /**
     * An index of -1 means no episode is selected. setCurrentIndex accumulates nothing until the
     * index is 0 or more.
     */
    var selectedEpisode = EpisodeSelectedData(-1, 0L, 0)

    var selectedEpisodeLiveData = MutableLiveData<EpisodeSelectedData>(selectedEpisode)

    var isCurrentResolution = true

    var errorLiveData = MutableLiveData<String>()

    var isAutoNext = true

    private var languageId: Long? = null

    private var favoriteLiveData = MutableLiveData<Boolean>()

    private var loadingLiveData = MutableLiveData<Boolean>()

    private var isPlayerStop = true

    private var isReady = true

    private var favoriteLiveData2 = MutableLiveData<PlayUiState>()

    private var libraryLiveData = MutableLiveData<Boolean>()

    private var fullScreenLiveData = MutableLiveData<Boolean>()

    var episodeIndex: Int? = null

    private var isFinished = true


    fun setIsSpeedEnabled(d01: Boolean) {

        this.isFinished = d01

    }

    private var adsEnabled2 = true

    var adInterval = 2700

    private var adsShownFlag = AtomicBoolean(false)

    private var currentIndex2 = 1

    private var progressLiveData = MutableLiveData<Int>()

    private var autoPlay2 = false

    private var adCountdown = 15

    var stateLiveData = MutableLiveData(ControlState(false, false))

    private var errorFlagLiveData = MutableLiveData<Boolean>()

    private var progressTimer: Timer? = null

    private var countdownTask: TimerTask? = null

    private var ignoreProgress = false

    private var lastSeekTime: Long = 0

    private var trackLanguageId: Long? = null

    private var currentVideo: VideoBean? = null

    private var adsFlag: Boolean = false

    private var lastClarity: Int? = null

    private var lastTrackIndex: Int? = null

    var isPlaying: Boolean = false

    private var retryCount = 0

    private val videoCache = mutableMapOf<String, ApiResult<VideoBean>>()

    var autoPlay: Boolean = false

    private var adTimer: Timer? = null

    private var playStartTime: Long = 0L

    private var adTask: TimerTask? = null

    private var lastPlayPosition: Long = 0L

    private var watchTime: Long = 0L

    private var lastReportTime: Long = 0L

    private var reportIntervalSeconds = 300

    private var hasReportedWatch: Boolean = false

    private var movieId: Long = 0L

    private var isAdShowing: Boolean = false

    var bufferPosition = 0L

    var fromHistory = false

    private var hasShownPrompt = false

    private var currentIndex = 30

    private var currentPosition: Long? = null

    private var fullScreen: Boolean = false

    var isMuted: Boolean = false

    var lastEpisodeId: Long? = null

    private var countDownTimer: CountDownTimer? = null

    var isResumed: Boolean? = null

    private var durationMs: Long = -1

    private var userState: FilmUserStateBean? = null

    private var autoPlay3: Boolean = false

    var changedEpisodeId = -1L

    private var dismissCallback: (() -> Unit)? = null

    private var lastErrorUrl = ""

    private var episodeTitle = ""

    var controlLiveData = MutableLiveData<Boolean>()

    private val helper: PlaybackHelper by lazy { PlaybackHelper() }

    var watchAdsTimeStart = 0L

    private var watchAdsTime = 0L

    private var completed = false

    var adsEnabled: Boolean = false

    var introTime: Long = 0L

    var outroTime: Long = 0L

    private var fullMovieSent = false

    private var lastAdTime = 0L

    private var banner: BannerBean? = null

    var activity: FragmentActivity? = null

    var adsState: AdsStateBean? = null

    private var specialConfig: GroupSpecialConfigBean? = null

    var isSentSpeed: Boolean = false

    /**
     * Callers get the shared AtomicBoolean itself, not a snapshot, so their updates change this
     * ViewModel's flag.
     */
    fun getBusyFlag(): AtomicBoolean {

        return adsShownFlag

    }

    fun setCurrentIndex(currentPosition: Int? = -1) {

        Logger.d("PhoneDataFeatureManager", "isPlayerStop===$isPlayerStop  isResumed====$isResumed ")

        // Time is only accumulated while resumed, with an episode selected (index -1 means none)
        // and progress not ignored.
        if (isResumed == true && selectedEpisode.index >= 0 && !ignoreProgress) {

            // A zero lastPlayPosition means no start timestamp has been taken yet, so there is no
            // interval to add.
            if (lastPlayPosition == 0L) return

            // This adds wall-clock time since the previous call, not player position; if the
            // previous timestamp is 10 s old, watchTime grows by 10000 ms.
            watchTime += System.currentTimeMillis() - lastPlayPosition

            PlayStatsHelper.getInstance().setWatchDuration(watchTime)

            val seconds = watchTime / 1000

            // The timestamp is moved forward so the next call adds only the time since this one.
            lastPlayPosition = System.currentTimeMillis()

            // 观看大于5分钟的时候，发起请求。

            if (seconds >= 299L) {

                // Seconds come from integer division, so this first fires at 299000 ms. watchTime
                // is not reset here, so every later call reports again.
                PlayStatsHelper.getInstance().reportWatch(PlayStatsHelper.getReportTarget())

            }

        }

    }

    fun setReportIntervalSeconds(i2: Int) {

        this.reportIntervalSeconds = i2

    }

    fun getUserState(): FilmUserStateBean? {

        return userState

    }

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

    fun observeUploadErrors(activity: FilmDetailActivity) {

        // The observer is bound to the activity's lifecycle, so events stop being delivered once
        // it is destroyed.
        LiveEventBus.get("video_upload_error", ErrorPlayBean::class.java).observe(activity) {

            handleUploadError(it)

        }

    }

    fun setSkipLiveData(data: MutableLiveData<Boolean>) {

        libraryLiveData = data

    }

    fun setMovieId(movieId: Long?) {

        trackLanguageId = movieId

    }

    fun requestLoginReward(movieId: Long) {

        if (!isLogin()) return

        // The call is made only for a logged-in user. The error message is read and discarded, and
        // the last callback posts true to controlLiveData, the same object getPauseLiveData
        // returns.
        launch({

            apiService.requestRegRewards(movieId)

        }, {

            it.message

        }, {

            getPauseLiveData().postValue(true)

        }, false)

    }

    fun getEpisodeId(): Long? {

        return languageId

    }

    fun setDurationMs(p2: Long) {

        bufferPosition = p2

    }

    fun setSeriesLocked(z2: Boolean) {

        ignoreProgress = z2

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

    fun selectEpisodeIndex(position: Int, premiumBrands: Boolean = false) {

        episodeIndex = position

        // A missing data source or URL map counts as size 0, so every position falls back to 0.
        // For example, with 5 URLs, position 7 becomes 0. Negative positions are not clamped.
        if (position >= (getDpPlayer().jzDataSource?.urlsMap?.size ?: 0)) {

            episodeIndex = 0

        }

        loadEpisodeVideo(premiumBrands)

    }

    fun setFullScreenLiveData(data: MutableLiveData<Boolean>) {

        fullScreenLiveData = data

    }

    fun setFullScreen(z2: Boolean) {

        adsEnabled = z2

    }

    private fun handleUploadError(bean: ErrorPlayBean) {

        val videoUrl: String = bean.videoUrl

        val errorCode: String = bean.errorCode

        // Errors for any URL other than the one now playing are dropped, so a late event from an
        // earlier source cannot be reported against this episode.
        if (getDpPlayer().jzDataSource.currentUrl != videoUrl) {

            return

        }

        // This drops a repeat, where the code matches episodeTitle and the URL matches
        // lastErrorUrl.
        if (errorCode == episodeTitle && videoUrl == lastErrorUrl) {

            return

        }

        if (videoUrl.isEmpty()) {

            return

        }

        // While progress is ignored the episode id is reported as 0. Otherwise it is the current
        // episode's id, or 0 when there is none.
        val id = if (ignoreProgress) {

            0L

        } else {

            getCurrentEpisode()?.id ?: 0L

        }

        reportPlayError(id, movieId, errorCode, videoUrl)

    }

    companion object {

        var debugEnabled = false

        const val TAG = "FilmDetailViewModel"

        const val MIN_REPORT_SECONDS = 300

    }

}
