package com.solmevik.daqiantvpro.ui.film

import a8.AccountPrefs
import a8.AppInfo
import a8.Logger
import a8.NetworkTypeHelper
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.SpeedBean
import com.solmevik.daqiantvpro.bean.request.MovieIdBody
import com.solmevik.daqiantvpro.bean.request.SaveWatchHistoryBody
import com.solmevik.daqiantvpro.bean.respon.BannerBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.VideoBean
import com.solmevik.daqiantvpro.localsave.room.AppDatabase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import s7.ApiResult
import t7.UserManager

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    companion object {
        var sharedFlag: Boolean = false
    }

    private var startTime: Long? = null
    private var episodeIndex: Int? = null
    private var durationMs = 0L
    var currentVideo: VideoBean? = null
    private val watchTimePause: Long = 300L
    private var watchTime: Long =0
    private var watchTimeStart: Long=0
    private var hasReport: Boolean=false
    var dismissListener: (() -> Unit)? =null
    private var hasShowCount: Boolean = false
    private var ignoreProgress: Boolean=false //是否更新保存进度

    private var movieId = 0L
    private var isResumed:Boolean? = false
    var adsBanner: BannerBean? = null
    var currentEpisodeId=0L

    private var activity: FragmentActivity?=null

    private var selectedEpisodeLiveData = MutableLiveData<EpisodeSelectedData>()

    private var messageLiveData = MutableLiveData<String>()

    private val RELOAD_PLAYER_ACTION = "RELOAD_PLAYER_ACTION"

    val speedList: List<SpeedBean> = mutableListOf()
    private var selectedEpisode: EpisodeSelectedData = EpisodeSelectedData(-1, 0L, 0) //选集数据

    private lateinit var movie: MovieResult.MovieBean
    var isCanChange: Boolean = false
    var isCanRetry: Boolean = false

    var isPlayerStop: Boolean =false

    private var isAutoNext: Boolean = true

    private var playStartTime=0L
    private var lastSeekTime = 0L

    private lateinit var stateLiveData: MutableLiveData<ControlState>
    private lateinit var errorFlag: MutableLiveData<Boolean>
    private var changedEpisodeId: Long = -1L

    lateinit var lastErrorUrl: String
    lateinit var episodeTitle: String

    var isAdsPlayerShowing=false

    fun saveWatchHistory(currentPositionWhenPlaying: Int) {
        Logger.log("saveWatchHistory===${watchTime}")
        Logger.log("isPlayerStop===$isPlayerStop  isResumed====$isResumed ")
        // Tracking runs only after resume, once an episode is selected (index -1 means none), and
        // while ignoreProgress is false.
        if (isResumed == true && selectedEpisode.index >= 0&&!ignoreProgress) {
            watchTime += (System.currentTimeMillis() - playStartTime)
            val time = watchTime / 1000
            if (playStartTime==0L){
                return
            }
            Logger.log("watchTimePause===444====time===$time=watchTime==$watchTime===watchTimeStart==$playStartTime")
            playStartTime = System.currentTimeMillis()
            Logger.log("saveWatchHistory===${time}")
            Logger.log("dpPlayer.currentPositionWhenPlaying===${currentPositionWhenPlaying}")
            if (!isLogin()){
                return
            }
            if (!isAutoNext){
                return
            }
            // Cleared before the request starts and set back to true on success, failure or
            // exception, so calls made while a report is in flight return early instead of sending
            // a second one.
            isAutoNext=false
            // Network type is reported as 1 for Wi-Fi and 2 for anything else.
            val network =
                if (NetworkTypeHelper.isWifi(DqApplication.getContextProvider())) 1 else 2
            val token = AccountPrefs.getToken(DqApplication.getContextProvider())
            val userId = AccountPrefs.getUserId(DqApplication.getContextProvider())
            val versionCode: String =
                AppInfo.getAppVersion(DqApplication.getContextProvider())
            val spreadId: String? = AppInfo.getChannel(DqApplication.getContextProvider())
            // An episode id of 0 or more in changedEpisodeId takes precedence. Only when it is -1
            // or below does the report fall back to the selected episode's eid.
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
                deviceId = DqApplication.getContextProvider().getDeviceId()
            )
            // Reset right after copying it into the body, so a later report sends 0 unless a new
            // seek time is recorded in between.
            lastSeekTime = 0
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val apiResult =
                        getPlaybackControllerBridge(this@FilmDetailViewModel).reportHistory(data = body)
                    when (apiResult) {
                        is ApiResult.Success -> {
                            setAutoNextBridge(this@FilmDetailViewModel,true)
                            setLastSeekTime(-1L)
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

    private val filmBriefRepository by lazy { FilmBriefRepository() }
    private val filmCollection by lazy { film_collection() }

    private val individualProgress by lazy {
        IndividualProgress()
    }

    private val playbackController by lazy { PlaybackController() }

    /**
     * 构建免费广告弹窗文案
     */
    fun buildRewardAdsToast(context: Context,time:Int):SpannableStringBuilder{
        Logger.log("showRewardAds=====showAds==Toast===$time")
        val baseHint = context.getString(R.string.player_toast_show_ads)
        val formatHint = String.format(baseHint, time)
        val builder = SpannableStringBuilder()
        builder.append(formatHint as CharSequence)
        return builder
    }

    /**
     * 构建跳过片头/片尾提示文案
     */
    fun buildSkipToast(context: Context,isStart:Boolean,episode: MovieResult.EpisodeBean): SpannableStringBuilder {
       val title  =if(isStart){
                        context.getString(R.string.player_toast_skip_start)
                    }else{
                        context.getString(R.string.player_toast_skip_end)
                    }
                    val yes = context.getString(R.string.player_toast_skip_yes)
                    val no = context.getString(R.string.player_toast_skip_no)
                    val builder = SpannableStringBuilder()
        builder.append("$title ")
        // The two indices split the padded options into separate ranges. With title "A", yes "Y"
        // and no "N", the text is "A  Y  N ": startIndex is 2, midIndex is 5 and endIndex is 8.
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
                getLibraryLiveData().postValue(true)
                when {
                    isStart -> { // 跳过片头
                        skipBeginBridge(this@FilmDetailViewModel,true)
                        // The opening time is in seconds and seekTo takes milliseconds, so 90
                        // becomes 90000. A null opening time throws here.
                        getDpPlayer().mediaInterface?.seekTo(episode.episodeOpeningTime!! * 1000L)
                    }
                    else -> { // 跳过片尾
                        skipEndBridge(this@FilmDetailViewModel,true)
                        playNextEpisode()
                    }
                }

            }

            override fun updateDrawState(ds: TextPaint) {
                // 去除下划线
                ds.isUnderlineText = false
            }
        }
        val noClickableSpan = ToggleClickSpan(isStart,this)
        // "Yes" covers [startIndex, midIndex) and "no" covers [midIndex, endIndex). Exclusive
        // flags keep text inserted at the edges out of either span.
        builder.setSpan(yesClickableSpan, startIndex, midIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(noClickableSpan, midIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * 跳转到对应集
     */
    fun seekToEpisode(eid:Long,seek:Int):Boolean{
        // Returns false for an eid of 0, an empty episode list, or when no episode id matches.
        // Episodes with a null id are skipped.
        if (eid ==0L || movie.episodes.isNullOrEmpty()) {
            return false
        }
        movie.episodes?.forEachIndexed { index, episode ->
            episode.id?.let {
                if (it==eid){
                    selectedEpisode=EpisodeSelectedData(index,eid,seek)
                    selectedEpisodeLiveData.postValue(selectedEpisode)
                    // forEachIndexed is inline, so this returns from seekToEpisode at the first
                    // match.
                    return true
                }
            }
        }
        return  false
    }


    fun finishPlayback() {
        if (isResumed == true && selectedEpisode.index >= 0&&!ignoreProgress) {
            watchTime += (System.currentTimeMillis() - playStartTime)
            val time = watchTime / 1000
            if (playStartTime==0L){
                return
            }

            // watchTime is in milliseconds, so 305000 ms gives time 305, which passes this
            // 300-second threshold. hasReport is set before the request and is never reset here,
            // so a failed request is not retried.
            if (time >= 300L&&!hasReport) {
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

            // hasShowCount gates the recommendation the same way, so it is shown at most once per
            // view model once 300 seconds have been watched.
            if (time >= 300L&&!hasShowCount) {
                hasShowCount=true
                activity?.let {
                    showNextMovie(it,false,1)
                }
            }
            // Restarting the interval means the next call adds only the time since now to
            // watchTime.
            playStartTime = System.currentTimeMillis()
        }
    }

    fun getStartPosition(): Long {
        return movieId
    }


    fun restoreWatchHistory(){
        val episodes = movie.episodes
        if (!episodes.isNullOrEmpty()&&movie.id!=null){
            launch({
                // The history lookup runs only when getEpisodeIndex2() is below 0. The preview
                // flag is posted in every case.
                if (getEpisodeIndex2()<0){
                    // With no logged-in user, the history is looked up under uid 0.
                    val userIdInfo = UserManager.getUser()?.uid?:0L
                    val playerHistoryDao =   AppDatabase.getInstance(DqApplication.getContextProvider()).playerHistoryDao()
                    val playerHistoryEntity =
                    playerHistoryDao.getHistory(userIdInfo, getStartPosition() )
                    playerHistoryEntity?.let {
                        if (isUpdateDueBridge(this@FilmDetailViewModel,it.updateTime)){
                            var index = it.index
                            // The saved index is trusted only while it is in range and still
                            // points at the saved eid. Otherwise the list is searched by eid, and
                            // if that finds nothing, no episode is selected.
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
                            // An entry rejected by isUpdateDueBridge is removed instead of
                            // restored.
                            playerHistoryDao.delete(it)
                        }
                    }
                }
                getPreviewLiveData().postValue(true)
            },errorCallback = {

            }, finalCallback = {
            }, isShowDialog = false, isEnableDialog = false)
        }
    }

    /**
     * 展示下一个电影推荐
     */
    fun showNextMovie(context: Context, isFinish: Boolean,movieType:Int) {
        // A BooleanRef lets the action, error and final callbacks share and change one flag, which
        // starts as true.
        val startState = Ref.BooleanRef()
        startState.element = true

        launch(
            block = showNextMovieAction(startState, isFinish, context, movieType),
            errorCallback = showNextMovieError(startState),
            finalCallback = showNextMovieFinish(startState, context, isFinish, movieType),
            isShowDialog = false, isEnableDialog = false
        )
    }

}
