package com.solmevik.daqiantvpro.ui.film

import a8.AccountPrefs
import a8.Logger
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.SpeedBean
import com.solmevik.daqiantvpro.bean.TrackBean
import com.solmevik.daqiantvpro.bean.request.ReportFilmDataBody
import com.solmevik.daqiantvpro.bean.respon.LocalVipPermissions
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.ui.filmlibrary.FilmLibraryRepository
import com.solmevik.daqiantvpro.widgets.player.DetailPlayer
import e9.UserManager
import e9.VipLocalCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import s7.ApiResult
import java.util.Timer
import java.util.TimerTask

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    companion object {
        const val TAG = "FilmDetailViewModel"
        var debugEnabled: Boolean = false
    }

    private var episodeIndex: Int? = null
    private var watchTimer: Timer? = null
    private var watchTimerTask: TimerTask? = null
    private var progressTimer: Timer? = null
    var progressTimerTask: TimerTask? = null
    private var progressTimerStarted: Boolean = false
    private var pendingAction: (() -> Unit)? = null
    private var autoPlay: Boolean = false
    var isFilmDataReported: Boolean = false
    private var reportStartTime: Long = 0L
    private lateinit var movie: MovieResult.MovieBean
    private var languageId: Long? = null
    var isMuted: Boolean = false
    var movieId: Long = 0L
    private var startTime: Long = 0L
    private var fromHistory: Boolean = false
    private var isAdShowing: Boolean = false
    var playSeconds: Long = 0L
    private var isCompleted: Boolean = false
    lateinit var detailPlayer: DetailPlayer

    val filmRepository by lazy { FilmDetailRepository() }
    private val reportRepository by lazy { FilmReportRepository() }
    private val libraryRepository by lazy { FilmLibraryRepository() }

    private var individualVideoId: Long = 0L
    private val durationMs: Long = 0L

    private var movieLiveData = MutableLiveData<Pair<Boolean, MovieResult.MovieBean>>()
    private var loadingState = MutableLiveData<Boolean>()
    private var toastLiveData = MutableLiveData<String>()
    private val speedList: List<SpeedBean> = emptyList()
    private lateinit var selectedEpisode: EpisodeSelectedData

    // Receives the download url of a blacklisted video
    private var errorLiveData = MutableLiveData<String>()
    private var stateLiveData = MutableLiveData<ControlState>()
    private var tipsLiveData = MutableLiveData<Boolean>()
    var currentIndex: Int = 0
    var favoriteLiveData = MutableLiveData<FavoriteState>()
    val videoCache: MutableMap<String, ApiResult<VideoBean>> = mutableMapOf()

    fun postFavoriteState(add: Boolean, byUser: Boolean) {
        favoriteLiveData.postValue(FavoriteState(add, byUser))
    }

    fun startProgressTimer() {
        progressTimer = Timer()
        progressTimerStarted = true
        val task = object : TimerTask() {
            override fun run() {
                // While paused, playSeconds stops but the countdown still runs, so reports keep
                // firing at the same pace.
                if (!isTimerPaused) {
                    playSeconds += 1L
                }
                // After a reset to 30 the countdown needs 30 ticks to reach 0, so a report goes
                // out every 31 seconds.
                if (progressCountdown <= 0) {
                    viewModelScope.launch { reportPlayTime() }
                    progressCountdown = 30
                } else {
                    progressCountdown -= 1
                }
            }
        }
        progressTimerTask = task
        // The first tick runs at once, then every 1000 ms on the Timer thread.
        progressTimer?.schedule(task, 0L, 1000L)
    }

    fun updateVideoList(videoList: List<MovieResult.VideoBean>, resolution: Int) {
        Logger.log("player\uff1avideoList:List<MovieResult.VideoBean>=$videoList")
        // If several videos share the resolution, the last one wins. If none match, episodeIndex
        // keeps its earlier value.
        videoList.forEachIndexed { index, bean ->
            if (bean.resolution == resolution) {
                episodeIndex = index
                bean.selected = true
            }
        }
        currentEpisode?.let { episode ->
            episode.videos?.clear()
            episode.videos?.addAll(videoList)
            Logger.log("player\uff1aepisodeBean.videos=${episode.videos}")
        }
        refreshClarity()
    }

    suspend fun loadTitbitVideo(titbitsVideoId: Long?): ApiResult<VideoBean> {
        val params = HashMap<String, String>()
        params["movieId"] = movieId.toString()
        if (titbitsVideoId != null) params["titbitsVideoId"] = titbitsVideoId.toString()

        val cacheKey = 3
        // A cached result returns before any network request.
        getCachedVideo(cacheKey, params)?.let { return it }

        val requestResult = filmRepository.requestVideo(params)

        cacheVideoState(cacheKey, params, requestResult)
        return requestResult
    }

    // Reports the film once, no earlier than a second after the first call
    fun reportFilmData() {
        // The first call only records the start time. A later call reports only once more than
        // 1000 ms have passed since then.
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
        // Set before the request so a repeat call while it runs is skipped. It is cleared on
        // failure or error so a later call can retry.
        isFilmDataReported = true
        launch({
            val token = AccountPrefs.getToken(DqApplication.getContext())
            val userId = AccountPrefs.getUserId(DqApplication.getContext())
            val body = ReportFilmDataBody(userId!!, 2, movieId, token!!)
            val result = reportRepository.reportFilmData(body)
            if (result is ApiResult.Failure) {
                isFilmDataReported = false
            }
        }, {
            isFilmDataReported = false
        }, {}, false, false)
    }

    fun startWatchTimer() {
        watchTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                if (!isTimerPaused) {
                    watchSeconds += 1L
                }
                if (watchCountdown <= 0) {
                    viewModelScope.launch { reportWatchTime() }
                    // The reset to 300 gives a report every 301 seconds.
                    watchCountdown = 300
                } else {
                    watchCountdown -= 1
                }
                // This also fires on the tick that resets the countdown to 300, because 300 is a
                // multiple of 5.
                if (watchCountdown % 5 == 0) {
                    syncWatchTime()
                }
            }
        }
        watchTimerTask = task
        watchTimer?.schedule(task, 0L, 1000L)
    }

    fun refreshClarity() {
        currentEpisode?.videos?.let {
            setClarityList(it)
            detailPlayer.updateClarityTxt()
        }
    }

    suspend fun playEpisode(seek: Long, isReplay: Boolean, isPlayNextEpisode: Boolean) {
        val currentMovie = movie
        val episodes = currentMovie.episodes
        if (episodes.isNullOrEmpty() || currentMovie.id == null) return

        val episode = currentEpisode
        val videos = episode?.videos
        if (episode == null || videos.isNullOrEmpty() || episode.id == null) return

        var clarityLimit: Int
        // Permissions are fetched only until one load succeeds. On failure the flag stays false
        // and clarityLimit stays -1, so the next call tries again.
        if (UserManager.instance.vipPermissionLoaded.get()) {
            clarityLimit = UserManager.instance.clarityLimit
        } else {
            clarityLimit = -1
            val permissions = loadVipPermissions()
            if (permissions is ApiResult.Success) {
                val list = permissions.data
                if (list != null) {
                    VipLocalCache.saveVipPermissions(LocalVipPermissions(list))
                }
                UserManager.instance.vipPermissionLoaded.set(true)
                clarityLimit = UserManager.instance.clarityLimit
            }
        }

        // LinkedHashMap keeps the first-seen order and merges repeated descriptions. Its size is
        // the count of distinct clarities.
        val clarityMap = LinkedHashMap<String, String>()
        for (it in videos) {
            val resolutionDescription = it.resolutionDescription
            if (resolutionDescription != null) {
                clarityMap[resolutionDescription] = ""
            }
            // Every selection is cleared here so only the video picked below ends up selected.
            it.selected = false
        }

        selectClarity(episode, clarityMap.size, clarityLimit, isPlayNextEpisode)

        // episodeIndex must already hold a valid index into videos at this point.
        val video = videos[episodeIndex!!]
        if (video.resolutionDescription == null) return
        video.selected = true

        val clarityPremium = video.premiumProPermission == true
        Logger.debug("clarityPremium===${clarityPremium}---${video.resolution}===${clarityLimit}")
        val result = loadVideo(currentMovie.id!!, episode.id!!, video.resolution)
        // A result that is neither Success nor Failure ends playback with no message.
        if (result !is ApiResult.Success) {
            if (result is ApiResult.Failure) {
                Logger.log("player\uff1aResState.===${result.exception}")
                toastStr.postValue(result.exception.msg)
            }
            return
        }
        // The blacklist check comes before the permission check, so a blacklisted video posts its
        // download url instead of the permission toast.
        if (result.data?.inBlacklist == true) {
            errorLiveData.postValue(result.data?.downloadUrl)
            return
        }
        if (result.data?.permissionDenied == true) {
            toastCenterStr.postValue(
                DqApplication.getContext().getString(R.string.player_not_permission)
            )
            return
        }
        val url = result.data?.videoUrl
        // startPlay runs on the main thread because it drives the player.
        withContext(Dispatchers.Main) {
            startPlay(url, clarityMap, video, episode, isReplay, clarityPremium, result, videos, seek)
        }
    }

    fun setTrackBean(bean: TrackBean) {
        // -1 marks that there is no individual video.
        individualVideoId = if (bean.existIndividualVideo == true) bean.id else -1L
    }
}
