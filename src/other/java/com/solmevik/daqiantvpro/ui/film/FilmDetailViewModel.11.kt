package com.solmevik.daqiantvpro.ui.film

import ads.AdsCache
import android.os.CountDownTimer
import android.util.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.util.UnstableApi
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.EpisodeSelectedData
import com.solmevik.daqiantvpro.bean.request.AdUserGroupBatchBody
import com.solmevik.daqiantvpro.bean.respon.AdsStateBean
import com.solmevik.daqiantvpro.bean.respon.BannerBean
import com.solmevik.daqiantvpro.bean.respon.FilmUserStateBean
import com.solmevik.daqiantvpro.bean.respon.GroupSpecialConfigBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.MovieResult.EpisodeBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult.Subtitle
import com.solmevik.daqiantvpro.bean.respon.MovieResult.Track
import com.solmevik.daqiantvpro.ui.ads.SelfOperateAdsHelper
import com.solmevik.daqiantvpro.ui.filmlibrary.FilmLibraryRepository
import com.solmevik.daqiantvpro.widgets.player.DetailPlayer
import java.util.concurrent.atomic.AtomicBoolean
import network.ApiResult
import repository.PlayerRepository
import utils.AppInfo
import utils.Logger
import utils.MMKVManager

@UnstableApi
class FilmDetailViewModel : BaseViewModel() {

    private val playerRepo by lazy { PlayerRepository() }
    private val filmLibraryRepo by lazy { FilmLibraryRepository() }
    private val progressManager by lazy { ProgressManager() }
    private val downloadRepository by lazy { DownloadRepository() }
    private val playbackHelper by lazy { PlaybackHelper() }


    lateinit var loadingLiveData: MutableLiveData<Boolean>
    lateinit var controlLiveData: MutableLiveData<Boolean>
    lateinit var stateLiveData: MutableLiveData<ControlState>
    lateinit var favoriteLiveData2: MutableLiveData<PlayUiState>

    lateinit var movie: MovieResult.MovieBean
    private lateinit var dpPlayer: DetailPlayer
    var durationMs: Long = 0L

    /**
     * -1L marks no individual track. getSelectedSubtitle checks it.
     */
    var individualVideoId: Long = -1L

    var trackLanguageId: Long? = null

    private var languageId: Long? = null
    private var movieId: Long = 0L

    private lateinit var SKIP_BEGIN_KEY: String
    private lateinit var SKIP_END_KEY: String

    private var lastAdTime: Long = 0L

    var autoPlay3 = false

    private var fullMovieSent = false
    private var currentPosition: Long? = null

    private var bufferPosition: Long = 0L

    private var fromHistory: Boolean = false

    lateinit var selectedEpisode: EpisodeSelectedData

    private var ignoreProgress = false

    private var adsEnabled: Boolean = false

    var countDownTimer: CountDownTimer? = null

    var userState: FilmUserStateBean? = null

    var specialConfig: GroupSpecialConfigBean?= null

    private var fullScreen = false

    /**
     * AtomicBoolean lets the flag be read and set from different threads.
     */
    var adsShownFlag = AtomicBoolean(false)

    fun loadAdsConfig() {
        val tempId = arrayListOf(1031, 1063, 1019)
        launch({
            //接口fetchAdsState 获取广告id
            val listResult = playerRepo.fetchAdsState(tempId)
            if (listResult is ApiResult.Success) {
                val tempAdsState = ArrayMap<Int, AdsStateBean?>()
                val tempVideoId = mutableListOf<Int>()

                // This pass handles 1031 before the main loop, so the AdsCache state it sets is
                // already in place when 1019 and 1063 check AdsCache.isOn() below, whatever order
                // the response lists the ids in.
                listResult.data?.forEach { bean ->
                    when (bean.id) {
                        1031 -> {
                            AdsCache.setEnabled(true)
                            AdsCache.setMaxState(bean.changeAdsMaxStateBean())
                            AdsCache.setAdsState(bean)
                        }
                    }
                }

                listResult.data?.forEach {
                    tempVideoId.add(it.id)
                    when (it.id) {

                        1019 -> {
                            isSpeedEnabled = it.enable
                            if (it.enable) {
                                if (!AdsCache.isOn()) {
                                    // On a MutableList<Int>, remove(1019) removes by value, not by
                                    // index.
                                    tempId.remove(1019)
                                    tempVideoId.remove(1019)
                                    isSpeedEnabled = false
                                } else {
                                    // 1019 joins the user-group check only when self-operated ads
                                    // exist. It then uses AdsCache.getAdsState(), which the first
                                    // pass sets from the 1031 bean, rather than its own bean.
                                    val list = SelfOperateAdsHelper.getInstance().getAdList(true)
                                    if (list.isNullOrEmpty()) {

                                    } else {
                                        tempAdsState[1019] = AdsCache.getAdsState()
                                    }
                                }

                            } else {
                                tempId.remove(1019)
                                tempVideoId.remove(1019)
                            }
                        }

                        // 1031 only configures AdsCache and is never requested as a banner.
                        1031 -> {
                            tempId.remove(1031)
                            tempVideoId.remove(1031)
                        }

                        1063 -> {
                            setAutoPlayNext(it.enable)
                            setAdsState(it)
                            if (it.enable) {
                                if (!AdsCache.isOn()) {
                                    tempId.remove(1063)
                                    tempVideoId.remove(1063)
                                    setAutoPlayNext(false)
                                } else {
                                    // 1063 enters the user-group check only when it carries group
                                    // special configs. Every pass of the loop repeats the same
                                    // assignment.
                                    if (it.groupSpecialConfigs?.isNotEmpty() == true) {
                                        it.groupSpecialConfigs?.forEach { groupSpecialConfig ->
                                            tempAdsState[1063] = it
                                        }
                                    }

                                    val state = AdsCache.getAdsState()
                                    state?.let {
                                        setAdsFlag(it.isJumpCount)
                                        setNoAdType(it.noAdType)
                                    }
                                    Logger.d("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==isJumpCount45Min==${isJumpCount45Min()}")

                                }
                            } else {
                                tempId.remove(1063)
                                tempVideoId.remove(1063)
                            }
                        }
                    }
                }

                //只请求有特殊配置的广告
                tempId.clear()
                // From here tempId holds only the ids the response returned, minus those the main
                // loop dropped. Ids the server did not return are never requested as banners.
                tempId.addAll(tempVideoId)
                run {
                    // With no ad carrying user-group rules there is nothing to check, so the ids
                    // kept above are requested as they are.
                    if (tempAdsState.isEmpty()) return@run

                    val appId = AppInfo.getAppId(DqApplication.getContext())
                    val idList = ArrayList<ArrayList<Int>>()
                    val tempIdList = mutableListOf<Int>()
                    val tempGroupList = mutableListOf<GroupSpecialConfigBean>()
                    // idList and tempIdList grow in step, one entry per user-group list, so each
                    // batch result can be mapped back to its ad id by position. tempGroupList only
                    // gets entries taken from group special configs.
                    for (position in 0 until tempAdsState.size) {
                        val key = tempAdsState.keyAt(position)
                        val value = tempAdsState.valueAt(position)!!

                        val userGroupIds = value.userGroupIds
                        if (userGroupIds.isNullOrEmpty()) {//没有主配置
                            if (value.groupSpecialConfigs.isNullOrEmpty()) {
                                continue
                            } else {
                                value.groupSpecialConfigs?.let {
                                    it.forEach { groupValue ->
                                        if (groupValue.userGroupIds.isNullOrEmpty()) {

                                        } else {
                                            tempIdList.add(key)
                                            idList.add(groupValue.userGroupIds ?: arrayListOf())
                                            tempGroupList.add(groupValue)
                                        }
                                    }
                                }
                            }

                        } else {
                            tempIdList.add(key)
                            idList.add(value.userGroupIds ?: arrayListOf())
                        }
                    }
                    Logger.d("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==222==${tempIdList}====${tempGroupList}")


                    if (idList.isEmpty()) return@run

                    val adUserGroupBatchBody = AdUserGroupBatchBody(appId, idList)
                    val adId13012 = playerRepo.fetchAdUserGroups(adUserGroupBatchBody)
                    if (adId13012 is ApiResult.Success) {
                        val isVip = adId13012.data
                        if (!isVip.isNullOrEmpty()) {
                            // The batch result is used only when it has exactly one entry per
                            // requested list. An empty, mismatched or failed result clears tempId,
                            // so no banners are requested.
                            if (isVip.size == idList.size) {
                                val tempAdsBoolean = mutableListOf<Boolean>()
                                // 对应上id 进行分发流程处理
                                for (indext in 0 until isVip.size) {
                                    Logger.d("AdsConfig===tempIdList====${tempIdList[indext]}")
                                    when (tempIdList[indext]) {
                                         1019 -> {
                                            val bean = tempAdsState[1019]
                                            // A null result from checkAdUsage drops 1019 from the
                                            // banner request. The jump-count and no-ad-type values
                                            // are copied from the bean either way.
                                            val noAdTypeJump = AdsCache.checkAdUsage(bean, isVip[indext], true, true, false)
                                            if (noAdTypeJump == null) {
                                                Logger.d("AdsConfig===FILM_DETAIL_FULL_ID===1111==isJumpCount==${isFullAdJumpCount()}")
                                                tempId.remove(1019)
                                            }
                                            bean?.let {
                                                setFullAdJumpCount(it.isJumpCount)
                                                setFullAdNoAdType(it.noAdType)
                                            }
                                            Logger.d("AdsConfig===FILM_DETAIL_FULL_ID==isJumpCount==${isFullAdJumpCount()}")
                                        }

                                        1063 -> {
                                            tempId.remove(1063)
                                            tempAdsBoolean.add(isVip[indext])
                                            Logger.d("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==1111==${tempAdsBoolean}")
                                        }
                                    }
                                }

                                Logger.d("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==333==${tempAdsBoolean}")

                                val isVipGroup = mutableListOf<GroupSpecialConfigBean>()
                                // The i-th 1063 result is paired with the i-th collected group
                                // config. The first config the user belongs to becomes
                                // specialConfig.
                                for (index in 0 until tempAdsBoolean.size) {
                                    if (tempAdsBoolean[index] == true) {
                                        isVipGroup.add(tempGroupList[index])
                                    }
                                }
                                Logger.d("AdsConfig===FILM_DETAIL_FULL_SCREEN_45MIN_ADS==444==${isVipGroup}")

                                if (isVipGroup.isNotEmpty()) {
                                    specialConfig =  isVipGroup[0]
                                }

                            } else {
                                tempId.clear()
                            }
                        } else {
                            tempId.clear()
                        }
                    } else if (adId13012 is ApiResult.Failure){
                        tempId.clear()
                    }
                }



                if (tempId.isNotEmpty()) {
                    val response: ApiResult<List<BannerBean>?> =
                        requestBanners(tempId)

                    if (response is ApiResult.Success) {
                        val dataList = response.data
                        if (dataList.isNullOrEmpty()) return@launch

                        for (it in dataList) {
                            it.locationId?.toInt()
                        }
                    }
                }

            }

        }, {

        }, {

        }, false, false)
    }

    fun isWatched():Boolean{
        // The stored flag is kept per movie id. This throws if SKIP_BEGIN_KEY or movie is read
        // before being set, since both are lateinit.
        return MMKVManager.get().getBoolean(SKIP_BEGIN_KEY + movie.id, false)
    }

    fun getDpPlayer(): DetailPlayer{
        return dpPlayer
    }

    fun getSelectedSubtitle(): Subtitle?{
        val episodeBean = getCurrentEpisode() ?: return null
        if (languageId == null) {
            initDefaultLanguages(episodeBean)
        }
        var selectSubtitle: Subtitle? = null
        // -1 means no individual track. Otherwise subtitles come from the track whose languageId
        // equals individualVideoId instead of from the episode.
        if (individualVideoId != -1L) {
            episodeBean.tracks?.forEach {
                val trackLanguageId = it.languageId
                if (trackLanguageId != null && trackLanguageId == individualVideoId) {
                    // Every subtitle of the track gets its flag rewritten, so only those matching
                    // languageId stay selected.
                    it.subtitles?.forEach { subtitle ->
                        if (subtitle.languageId == languageId) {
                            subtitle.isSelected = true
                            selectSubtitle = subtitle
                        } else {
                            subtitle.isSelected = false
                        }
                    }
                }
            }
        } else {
            episodeBean.subtitles?.forEach { subtitle ->
                if (subtitle.languageId == languageId) {
                    subtitle.isSelected = true
                    selectSubtitle = subtitle
                } else {
                    subtitle.isSelected = false
                }
            }
        }

        // Clearing languageId when nothing matched makes the next call run initDefaultLanguages
        // again.
        if (selectSubtitle == null) {
            languageId = null
        }
        return selectSubtitle
    }

    fun isCollected(): Boolean {
        // Like isWatched, this needs SKIP_END_KEY and movie set first.
        return MMKVManager.get().getBoolean(SKIP_END_KEY + movie.id, false)
    }

    fun getCurrentEpisode(): EpisodeBean?{
        val episodeBeans = movie.episodes ?: return null
        val index = getEpisodeIndex2()
        // An index outside the list, negative included, gives null instead of throwing.
        return if (index in episodeBeans.indices) {
            episodeBeans[index]
        } else {
            null
        }
    }

    fun getSelectedTrack(): Track? {
        val episodeBean = getCurrentEpisode() ?: return null
        var selectedTrack = null as Track?
        if (trackLanguageId == null) {
            initDefaultLanguages(episodeBean)
        }

        episodeBean.tracks?.forEach {
            // A null trackLanguageId still matches tracks whose languageId is null.
            if (it.languageId == trackLanguageId) {
                it.isSelected = true
                selectedTrack = it
            } else {
                it.isSelected = false
            }
        }
        return selectedTrack
    }

    fun isLoaded2(): Boolean = ignoreProgress

    fun getEpisodeIndex2(): Int = selectedEpisode.index

    fun isFullScreen(): Boolean = fullScreen

    fun isAdsEnabled(): Boolean = adsEnabled

    companion object {
        /**
         * Kept in the companion, so the flag is shared by every instance and outlives any single
         * ViewModel.
         */
        private var entryFlag = false
        val isFlagSet: Boolean get() = entryFlag
        fun setFlag(value: Boolean) {
            entryFlag = value
        }
    }
}
