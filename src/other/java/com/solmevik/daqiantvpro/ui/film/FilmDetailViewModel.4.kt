package com.solmevik.daqiantvpro.ui.film

import a8.AccountPrefs
import a8.Logger
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import com.alibaba.fastjson2.JSON
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.BuildConfig
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.request.VideoBody
import com.solmevik.daqiantvpro.bean.respon.FilmUserStateBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.localsave.room.AppDatabase
import com.solmevik.daqiantvpro.localsave.room.entity.PlayerHistoryEntity
import e9.UserManager
import n9.SignInfoUtils
import s7.ApiResult
import t7.UserUtils
import x8.PlayStatsHelper
import java.util.concurrent.atomic.AtomicBoolean

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    lateinit var movie: MovieResult.MovieBean
    var autoPlay = false
    var ignoreProgress = false
    var movieId: Long? = null
    private val startTime: Long = 0
    var movieLiveData: MutableLiveData<Pair<Boolean, MovieResult.MovieBean>> = MutableLiveData()
    var loadingLiveData2: MutableLiveData<Boolean> = MutableLiveData()
    lateinit var selectedEpisode: EpisodeSelectedData
    var selectedEpisodeLiveData: MutableLiveData<EpisodeSelectedData> = MutableLiveData()
    var loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var fullScreenLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var durationMs = 0L
    var isPlayerStop: Boolean = false
    var currentVideo: VideoBean? = null
    var activity: FragmentActivity? = null
    var fromHistory = false
    var completed = false

    var progressLiveData: MutableLiveData<Int> = MutableLiveData()
    var fullScreen = false
    private var currentIndex2 = 1
    private var adsShownFlag = AtomicBoolean()
    private suspend fun fetchPosition(seekPosition: Long, isReplay: Boolean): Long {
        // A negative requested seek is treated as 0.
        var seek = if (seekPosition > 0) seekPosition else 0L
        // A replay keeps the requested seek and never consults stored history.
        if (seek <= 0 && !isReplay) {
            val currentEpisode = getCurrentEpisode()
            var playerHistoryEntity: PlayerHistoryEntity? = null
            val videoId = currentEpisode?.id
            if (currentEpisode != null && videoId != null) {
                val episodeId = videoId.toLong()
                // Without a signed-in user, history is looked up under uid 0.
                val uid: Long = UserUtils.getUser()?.uid ?: 0L
                val instance = AppDatabase.getInstance(DqApplication.getAppContext())
                val localMovieDao = instance.playerHistoryDao()
                playerHistoryEntity = localMovieDao.getByEpisode(uid, episodeId)
                Logger.info("uid:" + uid + " eid:" + episodeId + " playerHistoryEntity:" + JSON.toJSONString(playerHistoryEntity))
                if (playerHistoryEntity != null) {
                    val timeDiff = isUpdateDue(playerHistoryEntity.updateTime)
                    if (timeDiff) {
                        // playTime is in seconds. Playback resumes 5 s before the saved point, so
                        // 120 s gives 115000 ms. A playTime under 5 leaves seek at or below 0, and
                        // the later fallbacks then apply.
                        seek = (playerHistoryEntity.playTime * 1000L) - 5000
                    } else {
                        // When the record is not due, seek stays 0 and the record is saved again.
                        localMovieDao.save(playerHistoryEntity)
                    }
                }
            }
            Logger.info("seek===start===" + seek + "===historyTime===" + historyTime)
            // historyTime is used at most once; it is cleared so a later call does not seek to it
            // again.
            if (seek <= 0 && historyTime > 0) {
                seek = (historyTime * 1000L) - 5000
                historyTime = 0L
            }
            Logger.info("seek===end===" + seek + "===historyTime===" + historyTime)
        }
        Logger.info("isReplay:" + isReplay + " seek:" + seek)

        val movie = this.movie
        val selectedEpisode = getCurrentEpisode()
        // The opening-time toast is scheduled only for a fresh start within the first 7000 ms.
        if (!isReplay && seek <= 7000 && selectedEpisode != null) {
            scheduleOpeningTimeToast(movie.movieType, selectedEpisode)
        }
        if (seek <= 0) {
            val episodeOpeningTime2 = movie.movieType
            // Opening credits are skipped only when no resume point was found, the movie type is
            // not 2, and isWatched holds.
            if ((episodeOpeningTime2 == null || episodeOpeningTime2 != 2) && isWatched) {
                val episodeOpeningTime = selectedEpisode?.episodeOpeningTime
                if (episodeOpeningTime != null && episodeOpeningTime > 0) {
                    seek = episodeOpeningTime.toLong() * 1000L
                }
            }
        }
        return seek
    }

    private var historyTime = 0L

    fun getHistoryPlayTime(): Long = historyTime

    private val videoCache = mutableMapOf<String, ApiResult<VideoBean>>()

    fun getCachedVideo(type: Int, param: Any?): ApiResult<VideoBean>? {
        // The cache key is the type followed by the JSON of the request, so identical bodies share
        // one entry.
        val key = type.toString() + JSON.toJSONString(param)
        val cached = videoCache[key]
        if (cached is ApiResult.Success) {
            val data = cached.data
            if (data != null) {
                // An expired success is evicted. Failures and successes with null data are left in
                // place but never returned.
                if (!data.isExpire) return cached else videoCache.remove(key)
            }
        }
        return null
    }

    val movieRepository: MovieRepository by lazy { MovieRepository() }
    val movieCollection: MovieCollection by lazy { MovieCollection() }
    private val progress: Progress by lazy { Progress() }

    val playbackHelper by lazy { PlaybackHelper() }

    fun playTrailer(seek: Long, isReplay: Boolean) {
        // The trailer plays muted, and its progress is kept out of watch reporting.
        dpPlayer.setSystemMute(true)
        ignoreProgress = true
        loadTitbitVideo(seek, isReplay)
    }

    var hasShownPrompt = false
    var currentPosition: Long? = null
    var userState: FilmUserStateBean? = null
    var dismissCallback: (() -> Unit)? = null
    fun setAdsFlag(flag: Boolean) {
        adsFlag = flag
    }

    var playStartTime: Long = 0

    fun updatePlayStartTime(time: Long) {
        playStartTime = time
    }

    var adsStartTime: Long = 0
    var watchAdsTimeStart: Long = 0
    var watchAdsTime: Long = 0

    fun reportProgress(index: Int? = null, seek: Long = 0, isPlayAds: Boolean = false): Int {
        val index1 = selectedEpisode.index
        val movieBean = getMovieBean() ?: return -1
        // Returns -1 when there is no movie or its episode list is null or empty.
        if (movieBean.episodes?.isEmpty() != false) return -1
        var index2 = index1
        var updated = false
        if (index != null && index != index2) {
            // Exactly one episode is flagged as selected, matching the new index.
            movieBean.episodes!!.forEachIndexed { i, item ->
                item.selected = (i == index)
            }
            index2 = index
            updated = true
            if (isPlayAds) {
                playAds()
            }
        }
        val safeIndex: Int
        if (index2 in movieBean.episodes!!.indices) {
            safeIndex = index2
        } else {
            // An out-of-range selection falls back to the first episode and is published again
            safeIndex = 0
            updated = true
        }
        val item = movieBean.episodes!![safeIndex]
        if (updated) {
            // seek is in milliseconds and is stored as whole seconds; for example, 65400 becomes
            // 65.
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
            // Type 2 titles keep one VIP time per film; every other type keeps it per episode.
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
        // Only the last signature survives, with its colons removed.
        for (s in sig) {
            sha1 = s.replace(":", "")
        }
        val videoBody = VideoBody(episodeId.toString(),
            id.toString(),
            fullScreenMode = languageId,
            resolution = resolution,
            userPrivacyLockStatus = User.getUserPrivacyLockStatus(),
            vipTime = time,
            sha1 = sha1,
            defaultLanguageId = AccountPrefs.getDefaultLanguageId(DqApplication.getAppContext()),
            offline = (getMovieBean()?.isFilmWoolUser),
            isNewPHone = (getMovieBean()?.isNewPHone)

        )
        Logger.print("player：videoBody =$videoBody")
        val cached = getCachedVideo(2, videoBody)
        if (cached != null) {
            // A cache hit does not go through requestVideo, so currentVideo is set here from the
            // cached data.
            if (cached is ApiResult.Success) currentVideo = cached.data
            return cached
        }
        val response = getPlaybackController().requestVideo(videoBody)
        cacheVideoState(2, videoBody, response)
        return response

    }

    var lastPlayPosition: Long = 0L

    fun setAutoPlay2(enabled: Boolean) {
        autoPlay = enabled
    }

    fun showRewardAdsOnPlayer() {
        dpPlayer.showRewardAds()
    }

    fun getPreviewLiveData(): MutableLiveData<Boolean> {
        return fullScreenLiveData
    }

    fun onPlayerStopStateChanged(stop: Boolean) {
        isPlayerStop = stop
        Logger.info("playerStopState===${isPlayerStop}")
        if (stop) {
            // A stop closes the current watch segment and starts a new one from now.
            watchTime += System.currentTimeMillis() - playStartTime;
            playStartTime = System.currentTimeMillis()
            // Ad viewing time accumulates only while an ad is showing and a previous timestamp
            // exists. It is flushed once it reaches 299 seconds; for example, 300000 ms gives 300,
            // which flushes.
            if (isAdShowing && lastPlayPosition != 0L) {
                adsStartTime += System.currentTimeMillis() - lastPlayPosition;
                Logger.debug("PhoneDataFeatureManager", "playerStopState -=- saveMovieLookingTimes");
                val stats = PlayStatsHelper
                stats.store().saveLookingTime(adsStartTime);
                val l: Long = adsStartTime / 1000
                if (l >= 299) stats.store().flush(stats.key());
            }
            lastPlayPosition = System.currentTimeMillis();
        } else {
            playStartTime = System.currentTimeMillis();
            lastPlayPosition = System.currentTimeMillis();
        }
        // The dismiss callback fires only when playback resumes.
        if (!stop) dismissCallback?.invoke()
    }

    fun showLoginPrompt2() {
        val episodes = movie.episodes
        if (episodes != null) {
            // fromHistory is left untouched when the episode list is null.
            fromHistory = movie.movieType == 2 && episodes.size > 1
        }
    }

    var watchTime: Long = 0
    var isAdShowing: Boolean = false
    private var lastEpisodeId: Long? = null
    var fullMovieSent = false

    var adsEnabled = false
    var adsEnabled2 = false
    /**
     * Debug builds use a 60 countdown and a 1 interval, against 15 and 4 in release builds.
     */
    private var adCountdown = if (BuildConfig.DEBUG) 60 else 15
    private var adIntervalMinutes = if (BuildConfig.DEBUG) 1 else 4

    @UnstableApi
    fun showRewardAdsIfNeeded(progress: Int, position: Int, duration: Int) {
        Logger.info("showRewardAds====showRewardAdsExit.get()===${adsShownFlag.get()} ")
        // Titles of 15 minutes (900 s) or less never get reward ads.
        if (duration <= 15 * 60) {
            Logger.info("initFull45AdTime==showRewardAds==duration===$duration")
            return;
        }
        if (adsShownFlag.get()) {
            return;
        }
        if (UserManager.getInstance().isAdFree()) {
            return;
        }
        // Elapsed ad-eligible time in seconds: watching since watchAdsTimeStart plus time banked
        // in watchAdsTime. For example, 200000 ms running plus 40000 ms banked gives 240.
        val time: Long = (System.currentTimeMillis() - watchAdsTimeStart + watchAdsTime) / 1000
        // True only while more than 300 units remain between position and duration.
        val remainingTime = duration - position > 60 * 5;
        Logger.info(
            "showRewardAds=====remainingTime=====" + remainingTime + " System.currentTimeMillis()===" + System.currentTimeMillis() + " time====" + time + " intervalTimeCount===" + currentIndex2 + "  watchAdsTimeStart===" + watchAdsTimeStart + "  watchAdsTime==" + watchAdsTime
        )
        // The threshold scales with currentIndex2, so each completed countdown pushes the next
        // prompt further out. Nothing is shown until watchAdsTimeStart has been set.
        if (watchAdsTimeStart > 0 && (time + 16) > (adIntervalMinutes * currentIndex2) && remainingTime && adsEnabled2) {
            Logger.info("showRewardAds=====showAds===intervalTimeCount=====${currentIndex2}")
            fullScreen = false
            progressLiveData.postValue(adCountdown)
            // Each qualifying call posts the current countdown and then decrements it. At zero it
            // posts -1, advances the interval, resets the countdown to 15 and banks the elapsed
            // time, so the timer restarts from now.
            if (adCountdown <= 0) {
                currentIndex2++
                adCountdown = 15
                progressLiveData.postValue(-1)
                watchAdsTime += System.currentTimeMillis() - watchAdsTimeStart
                watchAdsTimeStart = System.currentTimeMillis()
                return
            }
            adCountdown--
        } else {
            // -2 is posted only once per switch back to full screen, and never for a preview
            // video.
            if (!fullScreen) {
                fullScreen = true
                val value = getCurrentVideo2()
                val preview = (value?.isPreview == true)
                if (!preview) progressLiveData.postValue(-2)
            }
        }
    }


    fun setSubtitles(subtitleList: List<MovieResult.Subtitle>) {
        getCurrentEpisode()?.subtitles = subtitleList
    }

    fun getAdIntervalCount() = adIntervalMinutes

    fun getLastEpisodeId(): Long? = lastEpisodeId

    var currentMoviePosition: Long = 0

    fun onProgressChanged(progress: Int, context: FilmDetailActivity) {
        Logger.info("onProgressChanged=======progress==${progress} = getCurrentPositionWhenPlaying= ${(dpPlayer.getCurrentPositionWhenPlaying())}= isTrailer==${ignoreProgress}")
        currentPosition = dpPlayer.getCurrentPositionWhenPlaying()
        if (ignoreProgress) {
            // In the trailer branch, the completion action fires once past 80%. Otherwise the
            // first progress call fires the non-completion action once.
            if (progress > 80 && !completed) {
                completed = true
                showNextMovie(context, true, 2)
            } else if (!adsEnabled) {
                adsEnabled = true
                showNextMovie(context, false, 2)
            }
        } else {
            // The full-movie action is sent once per instance and only after the prompt has been
            // shown.
            if ((progress > 80) && !fullMovieSent && hasShownPrompt) {
                fullMovieSent = true
                showNextMovie(context, true, 1)
            }
            reportWatchData()
        }
    }

    var adsFlag = false

    companion object {
        const val MIN_REPORT_SECONDS = 300

        /**
         * Companion state is shared by every instance of this view model.
         */
        private var sharedFlag = false

        fun isFlagSet(): Boolean {
            return sharedFlag
        }

        fun setFlag(flag: Boolean) {
            sharedFlag = flag
        }
    }
}
