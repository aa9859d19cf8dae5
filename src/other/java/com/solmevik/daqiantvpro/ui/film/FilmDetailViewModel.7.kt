package com.solmevik.daqiantvpro.ui.film

import util.AppInfo
import util.Logger
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.request.MovieVideoErrorBody
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.localsave.room.AppDatabase
import com.solmevik.daqiantvpro.localsave.room.entity.PlayerHistoryEntity
import account.UserStore
import manager.UserManager
import net.ApiResult
import repository.ScheduleRepository
import stats.PlayStatsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    companion object {
        var sharedFlag: Boolean = false
    }

    var episodeIndex: Int? = null
    var autoPlay: Boolean = false
    var playStartTime: Long = 0L
    var lastPlayPosition: Long = 0L
    var watchTime: Long = 0L
    var isAdShowing: Boolean = false
    var recordPosition: Long? = null
    var isResumed: Boolean? = null
    var adsStartTime: Long = 0L
    var watchAdsTimeStart: Long = 0L
    var watchAdsTime: Long = 0L
    lateinit var movie: MovieResult.MovieBean
    var selectedSeasonIndex: Int? = null
    var selectedGroupIndex: Int? = null
    var movieId: Long = 0L
    var isLoaded: Boolean = false
    var fullMovieSent: Boolean = false
    var countDownTimer: CountDownTimer? = null
    var elapsedTime: Long = 0L
    var isCompleted: Boolean = false
    private val repository by lazy { FilmDetailRepository() }
    var movieLiveData: MutableLiveData<Pair<Boolean, MovieResult.MovieBean>> = MutableLiveData()
    var episodeSelectedData: EpisodeSelectedData = EpisodeSelectedData()
    var isCurrentResolution: Boolean = false
    val videoResultCache: MutableMap<String, ApiResult<VideoBean>> = mutableMapOf()

    /** 上报播放错误 */
    fun reportPlayError(
        episodeId: Long,
        movieId: Long,
        resolution: String,
        videoUrl: String
    ) {
        val guid = AppInfo.getGuid()
        val imei = AppInfo.getImei(DqApplication.getInstance())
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
            DqApplication.getInstance().getChannel()
        )

        launch({
            // A successful report triggers the follow-up action on the main thread. Errors are
            // dropped.
            when (repository.reportVideoError(errorInfo)) {
                is ApiResult.Success -> withContext(Dispatchers.Main) {
                    reportVideoErrorAction(resolution, videoUrl)
                }
                is ApiResult.Error -> {}
            }
        }, {
        }, {
        })
    }

    // 根据网络状态和清晰度限制选择清晰度下标
    fun selectEpisode(
        episode: MovieResult.EpisodeBean,
        mapSize: Int,
        clarityLimit: Int,
        isPlayNextEpisode: Boolean
    ) {
        // A new index is chosen only when none is set yet, or when moving to the next episode
        // while clarity is limited. Otherwise the current index carries over.
        if (episodeIndex == null || (isPlayNextEpisode && UserManager.getInstance().isClarityLimited())) {
            val videos = episode.videos ?: return

            val markerCountType = videos.size
            // Takes the first video whose resolution matches the episode's preferred one:
            // playResolution when isCurrentResolution is true, mobileTrafficPlayResolution
            // otherwise. With no match, the index stays as it was.
            for (index in 0 until markerCountType) {
                val video = videos[index]
                Logger.debug("netState===" + isCurrentResolution)
                if (isCurrentResolution) {
                    if (video.resolution == episode.playResolution) {
                        episodeIndex = index
                        break
                    }
                } else if (video.resolution == episode.mobileTrafficPlayResolution) {
                    episodeIndex = index
                    break
                }
            }

            // A clarity limit overrides the match above. It takes the entry just before the first
            // video whose resolution is at or above the limit. For resolutions [360, 480, 720,
            // 1080] and a limit of 720, the first hit is index 2, so the index becomes 1. If index
            // 0 already meets the limit, or nothing does, the index stays 0.
            if (UserManager.getInstance().isClarityLimited() && clarityLimit > 0) {
                var targetIndex: Int? = null
                episodeIndex = 0

                videos.forEachIndexed { index, vb ->
                    val res = vb.resolution ?: 0
                    if (res >= clarityLimit && targetIndex == null) {
                        targetIndex = index
                    }
                }

                targetIndex?.let { idx ->
                    episodeIndex = if (idx > 0) idx - 1 else idx
                }
            }
        }

        if (episodeIndex == null) {
            episodeIndex = 0
        }

        // The index must fit the caller's map of playable entries. Anything out of range falls
        // back to the first entry.
        if (episodeIndex!! >= mapSize) {
            episodeIndex = 0
        }
    }

    /** 延迟显示下一部影片 */
    fun scheduleShowNextMovie(
        context: Context,
        isFinish: Boolean,
        movieType: Int
    ) {
        viewModelScope.launch {
            try {
                // The delay is 10 s. Because it runs in viewModelScope, it does not fire once the
                // ViewModel is cleared.
                delay(10_000)
                showNextMovie(context, isFinish, movieType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun pauseWatchTimeTracking() {
        Logger.info("watchTimePause===watchTime==" + watchTime + "===isResumed==" + isResumed)

        // A null isResumed counts the same as false. This branch closes a play span, and the
        // branch below opens a new one.
        if (isResumed != true) {
            watchTime += System.currentTimeMillis() - playStartTime
            if (isAdShowing) {
                if (lastPlayPosition != 0L) {
                    if (!autoPlay) {
                        // lastPlayPosition holds a wall-clock timestamp, not a playback position.
                        // This adds the milliseconds since it was set.
                        adsStartTime += System.currentTimeMillis() - lastPlayPosition
                        Logger.d(
                            "PhoneDataFeatureManager", "watchTimePause -=- saveMovieLookingTimes"
                        )
                        PlayStatsHelper.getInstance().saveMovieLookingTimes(adsStartTime)

                        // adsStartTime is in milliseconds, and div(1000) truncates to whole
                        // seconds. For example, 299 999 ms gives 299.
                        if (adsStartTime.div(1000) >= 299) {
                            PlayStatsHelper.getInstance().showRewardAds(
                                PlayStatsHelper.getRewardTarget()
                            )
                        }
                    }
                }
            }
            Logger.info("showRewardAds=====watchTimePause===1111==watchAdsTime===" + watchAdsTime + " System.currentTimeMillis() - watchAdsTimeStart====" + (System.currentTimeMillis() - watchAdsTimeStart) + " watchAdsTimeStart===" + watchAdsTimeStart)
            if (!PlayStatsHelper.getInstance().isRewardShown()) {
                // This check runs even when isAdShowing is false, but only while no reward has
                // been shown. Its threshold is 297 seconds, lower than the one above.
                if (adsStartTime.div(1000) >= 297) {
                    PlayStatsHelper.getInstance().showRewardAds(
                        PlayStatsHelper.getRewardTarget()
                    )
                }
            }
            if (watchAdsTimeStart > 0L) {
                watchAdsTime += System.currentTimeMillis() - watchAdsTimeStart
            }
            // autoPlay set to true blocks a second pause from adding to adsStartTime again before
            // the next resume.
            autoPlay = true
            return
        }
        // Resuming restarts all three timers from now, so the next pause measures only this span.
        playStartTime = System.currentTimeMillis()
        lastPlayPosition = System.currentTimeMillis()
        watchAdsTimeStart = System.currentTimeMillis()
        autoPlay = false
    }

    fun startRewardAdsCountdown() {
        Logger.info("rewardAdsTime====" + fullMovieSent + "====1111")
        // While the 120 s countdown runs, fullMovieSent is true on every tick, so repeat calls
        // return here instead of restarting it.
        if (fullMovieSent) return
        Logger.info("rewardAdsTime====" + fullMovieSent + "====" + (countDownTimer == null) + "===3333")

        if (countDownTimer != null) {
            // A finished timer object is reused: start() runs the full 120 s again.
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
        videoResultCache.clear()
    }

    fun trackMovieLookup() {
        val movieBean = getCurrentMovie()
        // Before the movie bean is loaded, only the movie id is sent. Country, type and tags need
        // the bean.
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
        updateProgress()
    }

    fun startFilmPlayIfLoggedIn(context: Context, movieId: String) {
        if (!isLogin()) return
        launch({
            startFilmPlay(context, movieId, this@FilmDetailViewModel)
        }, {
        }, {
        }, false, false)
    }

    fun spToPx(context: Context, sp: Int): Int {
        // toInt() truncates. For example, 14 sp at a font scale of 1.5 gives 21 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    fun getCurrentMovie(): MovieResult.MovieBean? {
        // movie is lateinit. This check lets callers get null instead of an exception.
        if (::movie.isInitialized) {
            return movie
        }
        return null
    }

    fun saveWatchHistory(seconds: Int) {
        // Positions under 5 seconds are not recorded.
        if (seconds < 5) return
        val episode = getCurrentEpisode() ?: return
        val episodeId = episode.id ?: return

        launch({
            val dao = AppDatabase
                .getInstance(DqApplication.getInstance())
                .playerHistoryDao()

            val user = UserStore.getUser()
            // Users who are not logged in share uid 0.
            val uid = user?.uid ?: 0L
            val episodeIndex = episodeSelectedData.index
            val startPos = getStartPosition()
            val positionSec = seconds
            val now = System.currentTimeMillis()
            val movieBean = movie
            val name = movieBean.title
            val duration = getCurrentEpisode()?.duration ?: 0

            val moveType = getCurrentMovie()?.movieType ?: 1
            val history = PlayerHistoryEntity(
                0, uid,  startPos, episodeId.toLong(), episodeIndex,
                positionSec, now, name,
                duration, moveType
            )


            // There is at most one row per user and episode. An existing row is overwritten by
            // reusing its id.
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
            // The span starts after the head and its trailing space. It covers " cancel "
            // including its padding spaces.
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
                    // The cancel event is posted first. Then only the skip that this text refers
                    // to, start or end, is turned off.
                    cancelSkipEvent.postValue(true)
                    if (isStart) {
                        setSkipBegin(false)
                    } else {
                        setSkipEnd(false)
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
            loadMovieDetail(movieId, this@FilmDetailViewModel, isChangeSeason)
        }, {

        }, {
        }, true)
    }

    fun hasNextEpisode(): Boolean {
        val episodes = movie.episodes ?: return false
        val idx = getSelectedEpisodeIndex()
        // This is false for the last episode and for a negative index when nothing is selected.
        return idx >= 0 && idx < episodes.size - 1
    }
}
