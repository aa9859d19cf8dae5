package com.solmevik.daqiantvpro.ui.film

import logging.Logger
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.widgets.player.DetailPlayer
import manager.FcmTokenManager

// Film detail state: playback, episodes, language defaults and resolution checks.
@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    // 当前剧集播放地址
    var currentVideo: VideoBean? = null


    var isAdShowing = false


    var hasShownPrompt = false
    var index: Int? = null

    var isResumed: Boolean? = null

    var fullMovieSent = false

    var isCompleted = false


    var fullScreen = false

    var countDownTimer: CountDownTimer? = null

    var isMuted = false


    lateinit var detailPlayer: DetailPlayer

    // 获取单例实例
    private val collectionHelper by lazy {
        // Fetched on the first getLazyInstance call, then reused.
        MovieCollectionFactory.getInstance()
    }

    fun getLazyInstance(): MovieCollectionHelper {
        return collectionHelper
    }

    fun getPlayingVideo(): VideoBean? {
        return currentVideo
    }


    /**
     * Holds -1 until a matching track with its own video is found.
     */
    private var individualVideoId: Long = -1L
    var isLoggedIn: Boolean? = null
    lateinit var selectedEpisodeLiveData: MutableLiveData<EpisodeSelectedData>
    var isCurrentResolution:Boolean = false
    var loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    lateinit var progressLiveData: MutableLiveData<Int>
    var adCountdown: Int = 0
    lateinit var errorFlagLiveData: MutableLiveData<Boolean>
    var changedEpisodeId: Long = -1L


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
            // Tracks matches in the episode's own subtitle list, separately from subtitles nested
            // inside tracks.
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
                        // Overwritten by every matching track across all episodes, so the last
                        // match wins. A null languageId stores -1, and the value is not reset when
                        // nothing matches.
                        individualVideoId =  tracks.languageId ?: -1
                        hasIndividualVideo = true
                    }

                }
            }

            // 设置音轨默认选中状态
            if (selectedAudio) {
                // Runs only when at least one track matched, so server defaults survive an
                // unmatched language. Non-matching tracks are cleared, and several matching tracks
                // all end up default and selected.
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
                    // Runs for every track's subtitles, not just the matching track's, but only
                    // when a matching track has its own video.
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
                // Unmatched episode subtitles become unselected only if some subtitle matched.
                // Otherwise their existing flags stay.
                episodeBean.subtitles?.forEach {
                    // 判断是否为系统语言(默认选中)
                    it.isDefault = sysTemLanguage?.contains(it.abbreviate ?: "") == true
                    it.isSelected =  sysTemLanguage?.contains(it.abbreviate ?: "") == true
                    Logger.log("language===end==subtitles===${it.abbreviate}==${it.isDefault}")

                }

            }
        }

    }

    /**
     * Sets isCurrentResolution when a selected entry's resolution also appears in the playing
     * video's list. It stays false with no selection or no current video.
     */
    fun onChangeVideo(videos: List<MovieResult.VideoBean>) {

        // 标记是否为当前分辨率
        isCurrentResolution = false

        // Any selected entry that matches is enough. One matching selection among several gives
        // true.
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

}
