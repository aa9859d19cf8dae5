package com.solmevik.daqiantvpro.ui.film

import utils.AccountPrefs
import utils.KvStore
import utils.Logger
import dao.WatchHistoryDao
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import entity.WatchHistory
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.request.LibraryAddBody
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.localsave.room.AppDatabase
import com.solmevik.daqiantvpro.ui.filmlibrary.GroupApi
import com.solmevik.daqiantvpro.widgets.player.DetailPlayer
import repository.CommonRepository
import security.SignInfoUtils
import network.ApiResult
import tracking.TrackingReporter
import analytics.AnalyticsReporter

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {
    var activity: FragmentActivity? = null

    lateinit var detailPlayer: DetailPlayer
    lateinit var movie: MovieResult.MovieBean
    private val commonRepository by lazy {
        CommonRepository()
    }
    private val groupApi by lazy {
        GroupApi()
    }


    private val filmDetailRepository by lazy {
        FilmDetailRepository()
    }
    private val filmRepository by lazy {
        FilmRepository()
    }
    val SKIP_BEGIN_KEY: String
    val SKIP_END_KEY: String

    var individualVideoId: Long = 0L
    private var errorLiveData: MutableLiveData<String>

    private var favoriteLiveData: MutableLiveData<Boolean>
    private var libraryLiveData: MutableLiveData<Boolean>

    var autoPlay2 = false
    private var stateLiveData: MutableLiveData<ControlState>
    var currentPosition: Long? = null
    var isResumed: Boolean? = null

    var pendingAction: (() -> Unit)? = null

    var videoIndex: Int? = null
    var languageId: Long? = null
    var trackLanguageId: Long? = null
    val videoCache: Map<String, ApiResult<VideoBean>>

    var bufferPosition: Long = 0L
    lateinit var lastErrorUrl: String

    var movieId: Long = 0L
    lateinit var episodeTitle: String
    val startTime: Long
    private var lastPlayPosition: Long = 0
    var ignoreProgress = false

    var fromHistory = false
    var autoPlay3 = false
    var playCompleted = false

    private var watchTime = 0L
    fun setWatchTime(t: Long) {
        watchTime = t
    }

    var intervalTimeCount = 0
    private var watchAdsTimeStart = 0L
    private var watchAdsTime = 0L

    // Adds the time since the recorded start when the ad stops, otherwise records the start time.
    fun trackRewardAdsTime(stop: Boolean) {
        Logger.log("showRewardAds=====adsTime==11111===$stop watchAdsTime===$watchAdsTime intervalTimeCount===$intervalTimeCount  watchAdsTimeStart===$watchAdsTimeStart")
        if (stop) {
            Logger.log("showRewardAds=====adsTime==3333===watchAdsTime===$watchAdsTime System.currentTimeMillis() - watchAdsTimeStart====${System.currentTimeMillis() - watchAdsTimeStart} intervalTimeCount===$intervalTimeCount  watchAdsTimeStart===$watchAdsTimeStart")
            // Each start/stop pair adds its span, so several ads add up until resetAdsTime. For
            // example, a start at 1000 and a stop at 4000 add 3000.
            watchAdsTime += System.currentTimeMillis() - watchAdsTimeStart

        } else {
            watchAdsTimeStart = System.currentTimeMillis()

        }
        Logger.log("showRewardAds=====adsTime==22222===$stop watchAdsTime===$watchAdsTime intervalTimeCount===$intervalTimeCount  watchAdsTimeStart===$watchAdsTimeStart")

    }

    fun resetAdsTime() {
        Logger.log("showRewardAds=====adsTimeClear====111===watchAdsTime==$watchAdsTime")
        watchAdsTime = 0L
        watchAdsTimeStart = 0L
        Logger.log("showRewardAds=====adsTimeClear====111===watchAdsTime==$watchAdsTime")
    }


    fun saveSkipIntro(check: Boolean) {
        // The key is the prefix plus movie.id, so each movie keeps its own flag. movie must
        // already be set.
        KvStore.getMmkv().encode(SKIP_BEGIN_KEY + movie.id, check)
    }

    fun saveSkipEnding(check: Boolean) {
        KvStore.getMmkv().encode(SKIP_END_KEY + movie.id, check)
    }

    fun getErrorLiveData() = errorLiveData

    fun getFavoriteLiveData() = favoriteLiveData
    fun getLibraryLiveData() = libraryLiveData

    private var adsStartTime = 0L
    fun setAdsStartTime(time: Long) {
        adsStartTime = time
    }

    fun addToLibrary(context: Context?) {
        postFavoriteState(true, true)
        // Nothing is reported or sent until movie is set, but the favorite state above has already
        // been posted.
        if (!::movie.isInitialized) return
        val currentMovie = movie
        TrackingReporter.getInstance().reportEvent(4, currentMovie.countryIds, currentMovie.movieType, currentMovie.tagIds, currentMovie.id?.toString())
        val token = AccountPrefs.getToken(context)
        // Requires a stored token, because a null token throws here. The request uses the movieId
        // field, not movie.id.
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
                refreshEpisodeBridge(false, false)
            }
        }, { Unit.also { refreshEpisodeBridge(false, false) } }, { }, false)
    }

    fun setLastPlayPosition(currentPosition: Long) {
        lastPlayPosition = currentPosition
    }

    fun getCurrentVideo(): MovieResult.VideoBean? {
        // Returns null if no index is set, the episode or its id is missing, it has no videos, or
        // the index is past the end of the list.
        videoIndex?.let {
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
        val episode = getCurrentClip() ?: return false
        return !episode.episodes.isNullOrEmpty()
    }

    fun playNextEpisode(): Boolean {
        Logger.d("FilmDetailViewModel", "hasNextEpisode() == " + hasNextEpisode())
        if (!hasNextEpisode()) {
            return false
        }
        refreshClarity()
        // The episode index is advanced before the fragment is told, so getCurrentEpisode below
        // already returns the next episode.
        updateProgress(getEpisodeIndex() + 1, autoPlay = true)
        activity?.let {
            // Still returns true, because progress has already moved even when there is no episode
            // to select.
            val episode = getCurrentEpisode() ?: return true
            (it as FilmDetailActivity).getEpisodeFragment()?.selectEpisode(episode)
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
        // A language id is sent only when the selected track has existIndividualVideo set to true.
        val individualId = if (track != null && track.existIndividualVideo == true) track.languageId else null

        // Logged-in users return here, so none of the parameters below are built for them.
        if (isLogin()) {
            return loadVideo(movieId, episodeId, resolution, individualId)
        }

        val params = HashMap<String, String>()
        params["clientType"] = "6"
        params["episodeId"] = episodeId.toString()
        params["movieId"] = movieId.toString()
        // A null resolution is sent as the text "null".
        params["resolution"] = resolution.toString()

        individualId?.let { params["languageId"] = it.toString() }

        params["mode"] = User.getUserPrivacyLockStatus().toString()

        val rating = User.getUserPrivacyRating()
        rating?.let { params["rating"] = it.toInt().toString() }

        val isFilmWoolUser = getCurrentClip()?.isFilmWoolUser
        // With no current clip this sends "null", not "false".
        params["woolUser"] = isFilmWoolUser.toString()

        params["appMarket"] = AccountPrefs.getAppMarket(DqApplication.getInstance()).toString()

        var historyRecord: WatchHistory? = null

        // History is read only while an activity is attached. firstAccessTime is sent only when a
        // record is found.
        if (activity != null) {
            // For movieType 2 the record is looked up by movie alone. Any other type is looked up
            // by movie and episode.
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
        // Only the last signature returned is kept, with its colons stripped. If there are none,
        // the string stays empty and apkSignKey is left out.
        for (sig in SignInfoUtils.getSignInfo(DqApplication.getInstance(), "SHA1")) {
            signature = sig.replace(":", "")
        }

        if (signature.length > 0) {
            params["apkSignKey"] = signature
        }

        val androidVersion = AccountPrefs.getAndroidVersion()
        params["androidVersion"] = androidVersion

        val repository = getPlaybackController()
        val result = repository.getVideoInfo(params)
        // The guest result is cached under type 1 together with the exact parameters sent.
        cacheVideoState(1, params, result)

        return result
    }

    fun setAutoPlay(autoPlay: Boolean) {
        autoPlay2 = autoPlay
    }

    companion object {
        /**
         * This flag is shared by every instance in the process, not stored per view model.
         */
        private var sharedFlag = false

        fun setFlag(flag: Boolean) {
            sharedFlag = flag
        }

        fun isFlagSet(): Boolean {
            return sharedFlag
        }
    }


}
