package com.solmevik.daqiantvpro.ui.film

import logging.Logger
import android.content.Intent
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.respon.LocalVipPermissions
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VipPermission
import com.solmevik.daqiantvpro.localsave.room.AppDatabase
import com.solmevik.daqiantvpro.ui.vip.VipRepository
import com.solmevik.daqiantvpro.widgets.player.JZMediaExo
import account.UserManager
import account.VipLocalCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import helper.PlayerHelper
import network.ApiResult
import user.UserStore
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    lateinit var stateLiveData: MutableLiveData<ControlState>
    private var currentIndex = 0
    var movieId: Long = 0L
    var languageId: Long? = null
    private var fromHistory: Boolean = false
    private var currentPosition: Long? = null
    var autoPlay3 = false
    var episodeIndex :Int? = null
    private var durationMs: Long = 0L
    private var progressTimer: Timer? = null
    private var countdownTask: TimerTask? = null
    private var watchTime: Long = 0
    private val startTime = 0L
    private var playStartTime: Long = 0
    private var adsStartTime: Long = 0
    lateinit var fullScreenLiveData: MutableLiveData<Boolean>

    companion object {
        // This is held in the companion, so every instance shares the same value.
        private var sharedFlag: Boolean = false
        fun isFlagSet(): Boolean = sharedFlag

        fun setFlag(value:Boolean) {
            sharedFlag = value
        }
    }
    fun setAutoPlay(v01: Boolean) {
        this.autoPlay3 = v01
    }
    fun setSubtitles(videoList: List<MovieResult.VideoBean>, subtitleList: List<MovieResult.Subtitle>) {
        if (episodeIndex==null) return
        if (videoList.isNullOrEmpty()) return
        val episode = getCurrentEpisode() ?: return
        val videos1 = episode.videos ?: return
        // Indexes the episode's own video list, so episodeIndex must be within its range.
        val video = videos1[episodeIndex!!]
        val resolution = video.resolution ?: return
        var index=resolution
        // 2. 清单按 resolution 降序排
        val list2 = videoList.sortedByDescending { it.resolution }.map { it.resolution }
        if (list2.isEmpty()) return
        // 3. 清晰度选择逻辑
        if (!list2.contains(index)) {
            // List is sorted descending, so nearestUp ends on the smallest resolution above the
            // wanted one and nearestDown keeps the largest below it. For [1080, 720, 480] and a
            // wanted 600, up is 720 and down is 480. A null resolution in videoList throws here.
            var nearestUp = -1
            var nearestDown = -1
            for (r in list2) {
                if (r!! > index) nearestUp = r
                if (r < index && nearestDown == -1) nearestDown = r
            }
            // The closest lower resolution wins over a higher one. If neither exists, 0 is passed
            // on.
            index = when {
                nearestDown != -1 -> { nearestDown }
                nearestUp != -1 -> {  nearestUp }
                else -> {  0 }
            }
        }
        // 5. 应用清晰度选择
        selectResolution(videoList, index)

        // 6. 应用字幕
        applySubtitles(subtitleList)
    }
    fun setCurrentPosition(l2: Long?) {
        this.currentPosition = l2
    }

    fun setFromHistory(q2: Boolean) {
        this.fromHistory = q2
    }
    fun checkVipAndPlay(callback: (Int) -> Unit) {
        launch({
            // VIP权限已加载，直接回调
            if (UserManager.instance.permissionsLoaded.get()) {
                val permissionCount = UserManager.instance.permissionCount
                // The callback always runs on the main thread.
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
    fun setDurationMs(u01: Long) {
          this.durationMs=u01
      }
    private var adTimer: Timer? = null
    private var adTask: TimerTask? = null
    private var lastPlayPosition: Long = 0L

    fun getAdTimer(): Timer? = adTimer

    fun stopInviteTimer() {
        Logger.d("PhoneDataFeatureManager", "stopInviteTimer===")
        adTimer?.cancel()
        adTimer = null
        adTask?.cancel()
        adTask = null
        lastPlayPosition = 0L
    }

    /**
     * 辅助方法：设置数据源
     */
    private fun setSource(
        source: JZDataSource,
        videos: List<MovieResult.VideoBean>,
        videoUrl: String
    ) {
        // episodeIndex must be set and within the range of videos, or this throws.
        source.currentUrlIndex = episodeIndex!!
        // The LinkedHashMap keeps the video order. Only the current entry carries a URL and the
        // others map to an empty string. Duplicate descriptions would collapse into one key, which
        // is why they are renamed first. A null description becomes the key "".
        val map = LinkedHashMap<String, String>()
        videos.forEach { video ->
            video.resolutionDescription?.let { desc ->
                map[desc] = ""
            }
            video.selected = false
        }
        val videoKey = videos[episodeIndex!!].resolutionDescription
        map[videoKey ?: ""] = videoUrl
        source.urlsMap = map
    }

    private var lastReportTime = 0L

    fun getLastReportTime(): Long {
        return lastReportTime
    }

    private var countDownTimer: CountDownTimer? = null

    fun cancelRewardTimer(){
        Logger.log("rewardAdsTime====" + isMuted+"====2222")
        countDownTimer?.cancel()
        countDownTimer=null
    }

    private var isMuted = false
    /**
     * 准备视频源：根据上下文变化决定调用 `setUp` 创建播放实例 或 `changeUrl` 切换 URL
     */
    private fun prepareSource(source: JZDataSource, currentPosition: Long, contextChanged: Boolean) {
        // A changed context builds a new player and only preloads it, with the start position
        // applied before loading.
        if (contextChanged) {
            // The mute flag passed to setUp is 1 only when the player should use full screen.
            val isMute = if (PlayerHelper.shouldUseFullScreen(dpPlayer.context)) 1 else 0
            dpPlayer.setUp(source, isMute, JZMediaExo::class.java)
            dpPlayer.seekToInAdvance = currentPosition
            dpPlayer.startPreloading()
        } else {
            // The same player that is already current keeps its instance and swaps the URL at the
            // position. Any other player is set up again and started.
            val needStartVideo = Jzvd.CURRENT_JZVD != dpPlayer
            if (needStartVideo) {
                val isMute = if (PlayerHelper.shouldUseFullScreen(dpPlayer.context)) 1 else 0
                dpPlayer.setUp(source, isMute, JZMediaExo::class.java)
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
        val episodes = movie.episodes ?: return
        for (episode in episodes) {
            val counts = LinkedHashMap<String, Int>()
            val videos = episode.videos ?: continue
            for (video in videos) {
                val description = video.resolutionDescription ?: continue
                var count = 0
                var name = description
                // Each repeat gets the next free suffix within one episode. Three "HD" entries
                // become "HD", "HD(1)" and "HD(2)". Counts restart for every episode.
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
        // A missing extra reads as 0 and is ignored. Only an existing record is updated and none
        // is created.
        val episodeId = intent?.getLongExtra("episode_id", 0L) ?: 0L
        if (episodeId <= 0L) return
        val dao = AppDatabase.getInstance(DqApplication.context).watchHistoryDao()
        val user = UserStore.getUser()
        // Without a signed-in user, history is looked up under uid 0.
        val uid = user?.uid ?: 0L
        val history = dao.getHistory(uid, movieId.toString())
        if (history != null && history.episodeId != episodeId.toString()) {
            history.episodeId = episodeId.toString()
            dao.update(history)
        }
    }

    private var changeEpId: Long = 0

    fun getCurrentIndex(): Int = currentIndex

    fun onNextEpisode() {
        // The episode id is taken before the timers stop, so the report refers to the episode
        // being left.
        changeEpId = selectedEpisode.eid
        Logger.log(
            "resetWatchHistoryTime====click=next==333===changeEpId==" + changeEpId)
        if (progressTimer != null) {
            progressTimer?.cancel()
            progressTimer = null
        }
        if (countdownTask != null) {
            countdownTask?.cancel()
            countdownTask = null
        }
        // The player position is in milliseconds and is reported in whole seconds. For example,
        // 125900 becomes 125.
        val position = (dpPlayer.currentPositionWhenPlaying / 1000).toInt()
        reportPlayProgress(position)
    }

    lateinit var selectedEpisode: EpisodeSelectedData

    private lateinit var eventLiveData: MutableLiveData<PlayerEvent>

    fun getEventLiveData(): MutableLiveData<PlayerEvent> {
        return eventLiveData
    }

    fun resetRewardState() {
        isMuted = false
        cancelRewardTimer()
    }

    /**
     * 停止计时器
     */
    fun stopTimer() {
        Logger.log("stopTimer===")
        progressTimer?.cancel()
        progressTimer = null
        countdownTask?.cancel()
        countdownTask = null
        // This clears the watch and play start counters, so the next playback is measured from
        // zero.
        watchTime = 0
        playStartTime = 0
        resetAdsTime()
    }
    private lateinit var loadingLiveData: MutableLiveData<Boolean>
    fun showLoading() {
        loadingLiveData.postValue(true)
    }
}
