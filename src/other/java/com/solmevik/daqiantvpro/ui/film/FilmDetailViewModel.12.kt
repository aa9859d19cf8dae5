package com.solmevik.daqiantvpro.ui.film

import log.Logger
import android.text.SpannableStringBuilder
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.respon.AdsStateBean
import com.solmevik.daqiantvpro.bean.respon.BannerBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.localsave.room.AppDatabase
import java.io.Serializable
import java.util.TimerTask
import network.ApiResult
import user.UserManager

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    val SKIP_BEGIN_KEY: String = "SKIP_BEGIN_KEY"
    val startTime: Long = 0L

    /**
     * -1 means no track with its own video has been chosen.
     */
    var individualVideoId: Long = -1L
    var durationMs: Long = 0L
    var trackLanguageId: Long? = null
    var languageId: Long? = null
    var autoPlay3: Boolean = false
    /**
     * startTime is 0, so seek, watch and previous positions all start at 0.
     */
    var lastSeekTime: Long = startTime
    var watchTime: Long = startTime
    var countdownTask: TimerTask? = null
    var write: Boolean = false
    var movieId: Long = 0L
    var bufferPosition: Long = 0L
    var isPlaying: Boolean = false
    var oldPosition: Long = startTime

    @JvmField
    var banner: BannerBean? = null

    var completed: Boolean = false
    @JvmField
    var adsState: AdsStateBean? = null

    var fromHistory: Boolean = false

    val movieRepositoryInit by lazy { MovieRepositoryInit() }
    val movieCollectionFactory by lazy { MovieCollectionFactory() }
    val progressInit by lazy { ProgressInit() }
    /**
     * The setter is private: callers can observe or post values but not replace the LiveData.
     */
    var selectedEpisodeLiveData = MutableLiveData<EpisodeSelectedData?>()
        private set
    var adsEnabled2 = false
        private set
    var progressLiveData = MutableLiveData<Int>()
        private set
    var errorFlagLiveData = MutableLiveData<Boolean>()
        private set

    val helperLazy = lazy { FilmRepository() }
    val playbackHelperFactory by lazy { PlaybackHelperFactory() }
    val videoCache = HashMap<String, ApiResult<VideoBean>>()
    var favoriteLiveData2 = MutableLiveData<PlayerToastInfo?>()
        private set

    fun selectSubtitle(clickPlayerMenusSubtitle: Long) {
        val dpPlayer = getDpPlayer()
        dpPlayer.setSubtitleViewVisible(false)
        // The chosen subtitle language is reset to startTime (0), and only subtitles whose
        // languageId equals that value end up selected.
        languageId = startTime
        val currentEpisode = getCurrentEpisode()
        if (currentEpisode != null) {
            // -1 selects the episode-level subtitle list; any other value only rewrites the
            // subtitles of the track whose languageId matches, leaving other tracks untouched.
            if (clickPlayerMenusSubtitle != -1L) { //个体字幕
                currentEpisode.tracks?.forEach { track ->
                    if (track.languageId != null && clickPlayerMenusSubtitle == track.languageId) {
                        track.subtitles?.onEach { subtitle ->
                            subtitle.selected =
                                subtitle.languageId != null && subtitle.languageId == startTime
                        }
                    }
                }
            } else { //全片字幕处理
                currentEpisode.subtitles?.onEach { subtitle ->
                    subtitle.selected = subtitle.languageId != null && subtitle.languageId == startTime
                }
            }
        }
    }


    fun getEpisodeSelectedData(): MutableLiveData<EpisodeSelectedData?> {
        return selectedEpisodeLiveData
    }

    fun getSourceIndex(): MutableLiveData<Int> {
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
        return errorFlagLiveData
    }


    fun checkWatchHistory(callback: (Boolean) -> Unit) {
        // Shared by the three blocks, so the result of the lookup reaches the final callback.
        var isWatchHistory = false;
        launch(
            {
                Logger.debug("isWatchHistory===222===---" + getCurrentEpisode() + "--" + getCurrentEpisode()?.id)
                // With no current episode the lookup is skipped and isWatchHistory stays false in
                // this block.
                val eid = getCurrentEpisode()?.id ?: return@launch
                // Without a logged-in user the history is looked up under uid 0.
                val uid = UserManager.getUser()?.uid ?: 0L
                // Looks up the locally stored play history of the current episode for this user
                val entity = AppDatabase.getInstance(DqApplication.getContext()).playerHistoryDao()
                    .getPlayerHistory(uid, eid.toLong())
                Logger.info(
                    "uid:" + uid + " eid:" + eid.toLong() + " playerHistoryEntity:" +
                        com.alibaba.fastjson2.a_2.B1(entity)
                )
                // No stored entry leaves false; otherwise the entry's updateTime decides.
                if (entity != null) {
                    isWatchHistory = isUpdateDueBridge(
                        this@FilmDetailViewModel,
                        entity.updateTime
                    )
                }
            },
            {
                // After this block runs, isWatchHistory is always true.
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

    /**
     * The first call creates the FilmRepository; later calls return the same instance.
     */
    fun getPlaybackController(): FilmRepository {
        return helperLazy.value
    }

    fun getToastInfo(): MutableLiveData<PlayerToastInfo?> {
        return favoriteLiveData2
    }


    // Picks the default track and subtitle languages when none has been chosen yet
    fun initDefaultLanguages(episode: MovieResult.EpisodeBean) {
        // An already chosen track language is kept; defaults are only filled in when none is set.
        if (trackLanguageId == null) {

            val tracks = episode.tracks
            if (tracks != null) {
                for (track in tracks) {
                    // The first track flagged default wins.
                    if (track.isDefault == true) {
                        trackLanguageId = track.languageId
                        if (track.existIndividualVideo == true) {
                            // individualVideoId changes only when the chosen track has its own
                            // video; otherwise it keeps its previous value (-1 initially).
                            individualVideoId = track.languageId ?: -1L
                        }
                        break
                    }
                }
            }

            // Falls back to the first track, and trackLanguageId stays null if that track has no
            // languageId.
            if (trackLanguageId == null) {
                if (episode.tracks?.isNotEmpty() == true) {
                    trackLanguageId = episode.tracks?.get(0)?.languageId
                    if (episode.tracks?.get(0)?.existIndividualVideo == true) {
                        individualVideoId = episode.tracks?.get(0)?.languageId ?: -1L
                    }
                }
            }
        }

        if (languageId == null) {
            // With an individual video, subtitles come from the matching track; otherwise from the
            // episode-level list.
            if (individualVideoId != -1L) {
                episode.tracks?.onEach { track ->
                    if (track.languageId != null && track.languageId == individualVideoId) {
                        // Every subtitle is visited with no break, so when several are flagged
                        // default the last one wins, unlike the episode-level loop below, which
                        // keeps the first.
                        track.subtitles?.onEach { subtitle ->
                            if (subtitle.isDefault == true) {
                                languageId = subtitle.languageId
                            }
                        }

                        if (languageId == null) {
                            // No default subtitle on the track, so its first subtitle is used, or
                            // null when it has none.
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
                        // No default subtitle, so the first entry is used.
                        languageId = episode.subtitles?.get(0)?.languageId
                    }
                }
            }
        }
    }

    fun setAutoPlayNext(enabled: Boolean) {
        adsEnabled2 = enabled
    }


    data class LibraryData(
        val isAdded: Boolean,
        val byUser: Boolean
    )

    fun setSeekTarget(target: Long) {
        lastSeekTime = target
    }


    companion object {
        @JvmStatic
        fun isFlagSet(): Boolean {
            return getSharedFlagStatic()
        }

        @JvmStatic
        fun setFlag(flag: Boolean) {
            setSharedFlagStatic(flag)
        }
    }


    data class PlayerToastInfo(
        val text: SpannableStringBuilder,
        val time: Long
    )

    /**
     * Serializable, so every field must stay a serializable type.
     */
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
