package com.solmevik.daqiantvpro.ui.film

import com.alibaba.fastjson2.a_2
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.AdsStateBean
import com.solmevik.daqiantvpro.bean.respon.BannerBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import net.ResState
import helper.SpHelper
import util.Logger
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {
    /**
     * Held in the companion object, so the flag is shared by every instance for the life of the
     * process.
     */
    companion object{
        private var isFlagSet: Boolean =false
        fun getFlag(): Boolean = isFlagSet
        fun setFlag(value: Boolean) {
            isFlagSet = value
        }

    }


    val repository by lazy { MovieRepository() }
    var durationMs: Long = 0
    var lastReportTime = 0L
    var lastSeekTime = 0L
    private var autoPlay3 = false

    var changedEpisodeId: Long = 0

    val timer by lazy { Timer() }
    val dpPlayer by lazy { DetailPlayer() }
    var trackLanguageId: Long? = null
    private var languageId: Long? = null
    private val videoCache: MutableMap<String, ResState<VideoBean>> = mutableMapOf()


    //当前的视频详情
    private var currentVideo: VideoBean? = null
    private var currentIndex = 0
    var currentIndex2 = 0
    var progressTimer: Timer? = null


    var isAdShowing: Boolean = false
    private var watchAdsTime: Long = 0
    private var bufferPosition: Long = 0
    var adTimer: Timer? = null
    var adTask: TimerTask? = null

    var banner: BannerBean? = null
    var adsState: AdsStateBean? = null
    private lateinit var movie: MovieResult.MovieBean
    var isCompleted = false
    private var movieId = 0L
    var reportIntervalSeconds = 20
    private var adIntervalMinutes = 1

    private var retryCount = 0

    var fromHistory = false
    lateinit var errorLiveData: MutableLiveData<String>
    lateinit var movieLiveData: MutableLiveData<Pair<Boolean, MovieResult.MovieBean>>
    var individualVideoId: Long = 0
    private var lastEpisodeId: Long? = null

    private var episodeIndex: Int? = null


    // 电影标题，多集的电影或类型 1/5 时附带集数或剧集标题
    private fun getEpisodeTitle(context: Context, episode: MovieResult.EpisodeBean?): String {
        // movie is lateinit and must be assigned before any title is built, or this access throws.
        val movieBean = movie
        val title = movieBean.title
        val builder = StringBuilder()
        if (title != null) {
            builder.append(title)
        }
        val episodes = movieBean.episodes
        // With one episode or none, only the movie title is returned.
        if (!episodes.isNullOrEmpty() && episodes.size > 1) {
            // Types 1 and 5 show the formatted episode number, joined with two spaces, and return
            // without the episode title. Other types append the episode title after one space.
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


    fun selectLanguage(languageId: Long?, existIndividualVideoId: Long) {
        this.languageId = languageId
        individualVideoId = existIndividualVideoId
        // Changing the language resets the ad-playing state.
        setPlayingAdsDefault()
    }

    fun updateTrackLanguage(track: MovieResult.Track) {
        this.trackLanguageId = track.languageId

    }

    // 缓存成功的视频结果，并应用默认字幕
    private fun cacheVideoResult(type: Int, param: Any, resState: ResState<VideoBean>) {
        if (resState is ResState.Success) {
            // Default subtitles are applied before storing, so the cached entry and currentVideo
            // both already carry the selection.
            applyDefaultSubtitle(resState.data)
            // The type is prefixed to the key so the same param requested under different types
            // gets separate cache entries. Only successes are stored, so a failed load is fetched
            // again next time.
            val key = type.toString() + a_2.B1(param)
            videoCache[key] = resState
            currentVideo = resState.data
        }
    }


    fun getPlayPosition(): Long {
        return lastSeekTime
    }


    fun setSubtitleIndex(value: Int) {
        adIntervalMinutes = value
    }


    fun setLive(b: Boolean) {
        isCompleted = b
    }


    /**
     * 更改当前的视频，做简单播放，剧集切换功能，
     */
    fun loadEpisodeVideo(videoAutoplay: Boolean) {
        val episode = getCurrentEpisode() ?: return
        val id = episode.id ?: return
        val videos = episode.videos ?: return
        if (videos.isEmpty()) return
        // episodeIndex must be set and within the range of videos before this runs; a null index
        // throws here.
        val video = videos[episodeIndex!!]
        videos.forEach {
            it.selected = false
        }
        if (video.resolutionDescription == null) return
        video.selected = true
        launch(
            {
                val resState =
                    detailVideoInfo(movie.id!!, id, video.resolution)
                if (resState is ResState.Success) {
                    // A blacklisted result is never played: its downloadUrl goes to the title
                    // LiveData and loading stops.
                    if (resState.data?.inBlacklist == true) {
                        getTitleLiveData().postValue(resState.data?.downloadUrl)
                        return@launch
                    }
                    val videoUrl = resState.data?.videoUrl
                    // An empty URL ends the load silently, with no toast and no playback.
                    if (!TextUtils.isEmpty(videoUrl)) {
                        // Playback actions run on the main thread because they drive the player.
                        withContext(Dispatchers.Main) {
                            playVideoAction(
                                video,
                                videoUrl,
                                videoAutoplay,
                                resState
                            )
                        }
                    }
                } else if (resState is ResState.Failure) {
                    Logger.log("loadProjectTree: ResState.===${resState.data}")
                    toastStr.postValue(resState.data.msg)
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


    fun loadTitbitVideo(videoAutoplay: Long, isPlayAds: Boolean) {
        val item = getMovieBean()?.titbits ?: return
        if (item.isEmpty()) return
        // retryCount is used as the index into titbits, so it must stay below titbits.size.
        val video = item[retryCount]
        launch({
            val resState = titbitVideoInfo(video.id)
            if (resState is ResState.Success) {
                val videoUrl = resState.data?.videoUrl
                if (videoUrl.isNullOrBlank()) return@launch
                withContext(Dispatchers.Main) {
                    playTitbitAction(isPlayAds, this@FilmDetailViewModel, videoUrl,video, videoAutoplay)
                }
            } else if (resState is ResState.Failure) {
                Logger.log("loadProjectTree: ResState.===${resState.data}")
                toastStr.postValue(resState.data.msg)
            }
        }, {
        }, {
        }, false, false
        )
    }


    fun setLastUpdateTime(time: Long) {
        lastReportTime = time
    }


    fun applyDefaultSubtitle(movieBean: VideoBean?) {

        var sysTemLanguage = SpHelper.getCurrentLanguage()
        val language = sysTemLanguage?.value
        var canApply = false
        // Subtitle flags change only if at least one abbreviation matches. With no match, the
        // existing default and selection are kept.
        for (i in movieBean?.subtitles ?: emptyList()) {
            Logger.info("language===setVideoDefaultAudioAndSubtitle==sysTemLanguage?.language=$language===tracks.abbreviate===${i.abbreviate}")
            if (language != null) {
                // This is a substring test, so a language value of "zh-CN" matches abbreviation
                // "zh". A null abbreviation becomes "", which is contained in any string and so
                // always matches.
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
                // Every matching subtitle is flagged, so more than one can end up default and
                // selected.
                i.isDefault = language != null && language?.contains(i.abbreviate ?: "") == true
                i.selected = language != null && language?.contains(i.abbreviate ?: "") == true
            }
        }
    }


    private var individualVideo: Boolean = false


    fun setPendingTrackId(id: Long?) {
        lastEpisodeId = id
    }


    // 电影标题，附带花絮名称
    private fun getTitbitTitle(titbit: MovieResult.TitbitBean?): String {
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


    fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
    }


    fun playEpisode(
        index: Int?,
        lastSeekTime: Long,
        autoPlayFirst: Boolean,
        isPlayAds: Boolean
    ) {
        // Progress for the outgoing episode is reported before switching, so its position is saved
        // before playNext replaces it.
        reportProgress(index, lastSeekTime, true)
        dpPlayer?.checkNext()
        // The buffering indicator is cleared one second later.
        dpPlayer?.postDelayed({
            dpPlayer?.updateBufferingState(false)
        }, 1000)
        launch({
            // playNext receives the seek time returned by fetchTailoredResources, not the one
            // passed in.
            val newSeekTime = fetchTailoredResources(lastSeekTime, autoPlayFirst)
            playNext(newSeekTime, autoPlayFirst, isPlayAds)
        }, { Logger.log("loadEpisodeloadEpisode===${it.printStackTrace()}") }, {
        }, false)

    }


}
