/*
 * Holds the state behind the bottom player menu dialog and drives its tabs. Each focus method
 * styles one tab header as FOCUS and the other three as NORMAL, then calls showItemsFor, which
 * hides every content row and reveals only those for that tab. checkAllEpisodes runs
 * checkEpisodeAccess over every episode inside a coroutine and posts to finishLiveData when it
 * finishes, so movieDataInfo and episodes should be set first. buildEpisodeRanges splits episodes
 * into groups of 100, builds the range labels, replaces episodes with the first group and records
 * which group holds currentEpisode.
 */
package com.solmevik.daqiantvpro.ui.film.dialog

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.nornelix.base.base.BaseViewModel
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.SpeedBean
import com.solmevik.daqiantvpro.bean.TrackBean
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.databinding.DialogBottomPlayerMenusBinding
import com.solmevik.daqiantvpro.member.VipFilmHelper
import com.solmevik.daqiantvpro.ui.film.FilmDetailViewModel
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.FilmItemViewState

import utils.EpisodeChunker

import startup.AppInitializer

class PlayerMenusViewModel : BaseViewModel() {

    /**
     * After buildEpisodeRanges this holds only the first group, and checkEpisodeAccess computes
     * positions against whatever this list holds at the time.
     */
    var episodes: ArrayList<MovieResult.EpisodeBean>? = null

    /**倍速*/
    var speedList: ArrayList<SpeedBean?>? = null


    var currentEpisode: MovieResult.EpisodeBean? = null


    /**歷史校準的順數下標 */
    var playedEpisodeId: Long = -1

    /**音軌 */
    var audioTracks: List<TrackBean>? = null

    /**字幕 */
    var subtitleTracks: List<TrackBean>? = null

    /**
     * Stays null until buildEpisodeRanges runs; showItemsFor shows the range row only when this is
     * non-null.
     */
    var episodeGroups: List<List<MovieResult.EpisodeBean>>? = null

    /**
     * One label per non-empty group, with the smaller episode number first, for example "1-100".
     */
    var episodeRanges: MutableList<String?> = java.util.ArrayList<String?>()
    /**
     * Index into episodeGroups of the group containing currentEpisode; buildEpisodeRanges does not
     * reset it, so it keeps its old value when no group matches.
     */
    var selectedIndex: Int = -1

    /* 是否可见 */
    var visible: Boolean = true
    /**
     * While this is null, checkEpisodeAccess returns without touching the episode.
     */
    var movieDataInfo: FilmDetailViewModel.MovieDataInfo? = null

    /*模式 1 正常 2 短剧 3綜藝*/
    var menuMode: Int? = null

    var positionMs: Long = -1


    /**
     * Posted true from the last block passed to launch in checkAllEpisodes.
     */
    val finishLiveData = UnPeekLiveData<Boolean>()


    /**
     * 新用戶是否在24小時內
     */
    fun isNewUserActive(): Boolean {
        // Returns false when no promotion state is available.
        val promotionActivityBean = AppInitializer.getQuickPhoneState() ?: return false
        val now = System.currentTimeMillis()
        // Both conditions must hold, and remainMs is compared with the wall clock in epoch
        // milliseconds.
        return promotionActivityBean.remainMs > now && promotionActivityBean.new24
    }

    /**
     * Sets vip and firstLook on the given episode in place, based on the movie's type, member
     * level and the episode's position.
     */
    suspend fun checkEpisodeAccess(
        ep: MovieResult.EpisodeBean
    ) {
        val movieDataInfo: FilmDetailViewModel.MovieDataInfo = movieDataInfo ?: return
        val countdownHour = movieDataInfo.countdownHour
        val lastEpisodeCount = movieDataInfo.lastEpisodeCount
        val memberLevel = movieDataInfo.memberLevel
        val movieType = movieDataInfo.movieType
        val movieId = movieDataInfo.movieId
        val serverTime = movieDataInfo.serverTime
        val isFilmWoolUser = movieDataInfo.isFilmWoolUser ?: false

        // indexOf matches by equals and gives -1 when the episode is absent; size is 0 when
        // episodes is null.
        val episodeIndex = episodes?.indexOf(ep) ?: -1
        val size = episodes?.size ?: 0
        // For movieType 1 or 5 with memberLevel 2 or a wool user, vip is only ever set to true, so
        // earlier episodes keep whatever vip value they already had.
        if ((movieType == 1 || movieType == 5) && (memberLevel == 2 || isFilmWoolUser)) {
            // 最後 lastEpisodeCount 集需要 vip（未設定時全部需要）
            if (lastEpisodeCount == null || lastEpisodeCount == 0 || episodeIndex >= size - lastEpisodeCount) {
                ep.vip = true
            }
        } else {
            ep.vip = false
        }

        // firstLook is computed only for movieType 1 with memberLevel 1; every other combination
        // clears it.
        if (movieType == 1 && memberLevel == 1) {
            val firstLook = VipFilmHelper.getInstance().isEpisodeLocked(
                movieId,
                ep.id,
                serverTime ?: 0,
                countdownHour ?: 0,
                lastEpisodeCount,
                episodeIndex,
                size,
                isNewUserActive()
            )
            // Whatever happens in this branch, firstLook ends up as the inverse of the lock result
            // from the following line.
            if (!firstLook){
                ep.firstLook = false
            }
            ep.firstLook =!firstLook
        } else {

            ep.firstLook = false
        }



    }


    /**
     * Colors come from the application context; a state other than the three listed leaves the
     * color unchanged.
     */
    fun applyTextColor(textView: TextView?, type: FilmItemViewState) {
        if (type.value == FilmItemViewState.NORMAL.value) {
            textView?.setTextColor(ContextCompat.getColor(DqApplication.getContext(), R.color.white))
        } else if (type.value == FilmItemViewState.FOCUS.value) {
            textView?.setTextColor(ContextCompat.getColor(DqApplication.getContext(), R.color.black))
        } else if (type.value == FilmItemViewState.SELECT.value) {
            textView?.setTextColor(ContextCompat.getColor(DqApplication.getContext(), R.color.color_FFE291))
        }
    }

    /**
     * As with applyTextColor, an unlisted state leaves the background unchanged.
     */
    fun applyBackground(viewGroup: View?, type: FilmItemViewState) {
        if (type.value == FilmItemViewState.NORMAL.value) {
            viewGroup?.setBackgroundResource(R.drawable.shape_main_table_normal_bg)
        } else if (type.value == FilmItemViewState.FOCUS.value) {
            viewGroup?.setBackgroundResource(R.drawable.shape_s_white_r4)
        } else if (type.value == FilmItemViewState.SELECT.value) {
            viewGroup?.setBackgroundResource(R.drawable.shape_main_table_older_selected_bg)
        }
    }


    /**
     * Each focus method must restyle all four headers, because nothing else clears the previous
     * FOCUS style.
     */
    fun focusAudioSubtitle(binding: DialogBottomPlayerMenusBinding) {
        applyBackground(binding.llEpisode, FilmItemViewState.NORMAL)
        applyTextColor(binding.titleEpisodes, FilmItemViewState.NORMAL)

        applyBackground(binding.llResolution, FilmItemViewState.NORMAL)
        applyTextColor(binding.titleResolution, FilmItemViewState.NORMAL)

        applyBackground(binding.llPlaybackSpeed, FilmItemViewState.NORMAL)
        applyTextColor(binding.titlePlaybackSpeed, FilmItemViewState.NORMAL)

        applyBackground(binding.llAudioSubtitle, FilmItemViewState.FOCUS)
        applyTextColor(binding.titleAudioSubtitles, FilmItemViewState.FOCUS)

        showItemsFor(binding.llAudioSubtitle, binding)

    }

    /**
     * In menuMode 2 the episode tab cannot take focus, and styling and rows stay as they were.
     */
    fun focusEpisode(binding: DialogBottomPlayerMenusBinding) {
        if (menuMode == 2) {
            return
        }
        applyBackground(binding.llAudioSubtitle, FilmItemViewState.NORMAL)
        applyTextColor(binding.titleAudioSubtitles, FilmItemViewState.NORMAL)

        applyBackground(binding.llResolution, FilmItemViewState.NORMAL)
        applyTextColor(binding.titleResolution, FilmItemViewState.NORMAL)

        applyBackground(binding.llPlaybackSpeed, FilmItemViewState.NORMAL)
        applyTextColor(binding.titlePlaybackSpeed, FilmItemViewState.NORMAL)

        applyBackground(binding.llEpisode, FilmItemViewState.FOCUS)
        applyTextColor(binding.titleEpisodes, FilmItemViewState.FOCUS)
        showItemsFor(binding.llEpisode, binding)

    }

    fun showItemsFor(selectedView: View, binding: DialogBottomPlayerMenusBinding) {
        // 先全部隐藏
        binding.tvEpisodes.visibility = GONE
        // Everything is hidden first, so that only the chosen tab's rows remain visible
        // afterwards.
        binding.vgvEpisodes.visibility = GONE
        binding.vgvVarietyShow.visibility = GONE
        binding.vgvEpisodesInterval.visibility = GONE
        binding.tvAudio.visibility = GONE
        binding.vgvAudio.visibility = GONE
        binding.tvSubtitle.visibility = GONE
        binding.vgvSubtitle.visibility = GONE
        binding.tvResolution.visibility = GONE
        binding.vgvResolution.visibility = GONE
        binding.tvSpeed.visibility = GONE
        binding.vgvPlaybackSpeed.visibility = GONE

        // The view is matched against the four header views; any other view leaves every row
        // hidden.
        when (selectedView) {
            binding.llEpisode -> {
                // Mode 1 shows the normal episode grid and mode 3 shows the variety grid; any
                // other mode shows neither grid but still shows the title.
                if (menuMode == 1) {
                    binding.vgvEpisodes.visibility = VISIBLE
                    binding.vgvVarietyShow.visibility = GONE
                } else if (menuMode == 3) {
                    binding.vgvEpisodes.visibility = GONE
                    binding.vgvVarietyShow.visibility = VISIBLE
                }

                binding.tvEpisodes.visibility = VISIBLE
                if (episodeGroups != null) {
                    binding.vgvEpisodesInterval.visibility = VISIBLE
                } else {
                    binding.vgvEpisodesInterval.visibility = GONE
                }
            }

            binding.llAudioSubtitle -> {
                binding.tvAudio.visibility = VISIBLE
                // The audio grid appears only when the current episode has tracks, while the
                // subtitle grid is always shown on this tab.
                if (currentEpisode?.tracks != null) {
                    binding.vgvAudio.visibility = VISIBLE
                }

                binding.tvSubtitle.visibility = VISIBLE
                binding.vgvSubtitle.visibility = VISIBLE
            }

            binding.llResolution -> {
                binding.tvResolution.visibility = VISIBLE
                binding.vgvResolution.visibility = VISIBLE
            }

            binding.llPlaybackSpeed -> {
                binding.tvSpeed.visibility = VISIBLE
                binding.vgvPlaybackSpeed.visibility = VISIBLE
            }
        }
    }


    fun focusPlaybackSpeed(binding: DialogBottomPlayerMenusBinding) {

        applyBackground(binding.llEpisode, FilmItemViewState.NORMAL)
        applyTextColor(binding.titleEpisodes, FilmItemViewState.NORMAL)

        applyBackground(binding.llAudioSubtitle, FilmItemViewState.NORMAL)
        applyTextColor(binding.titleAudioSubtitles, FilmItemViewState.NORMAL)

        applyBackground(binding.llResolution, FilmItemViewState.NORMAL)
        applyTextColor(binding.titleResolution, FilmItemViewState.NORMAL)

        applyBackground(binding.llPlaybackSpeed, FilmItemViewState.FOCUS)
        applyTextColor(binding.titlePlaybackSpeed, FilmItemViewState.FOCUS)
        showItemsFor(binding.llPlaybackSpeed, binding)


    }

    fun focusResolution(binding: DialogBottomPlayerMenusBinding) {
        applyBackground(binding.llEpisode, FilmItemViewState.NORMAL)
        applyTextColor(binding.titleEpisodes, FilmItemViewState.NORMAL)

        applyBackground(binding.llAudioSubtitle, FilmItemViewState.NORMAL)
        applyTextColor(binding.titleAudioSubtitles, FilmItemViewState.NORMAL)

        applyBackground(binding.llPlaybackSpeed, FilmItemViewState.NORMAL)
        applyTextColor(binding.titlePlaybackSpeed, FilmItemViewState.NORMAL)

        applyBackground(binding.llResolution, FilmItemViewState.FOCUS)
        applyTextColor(binding.titleResolution, FilmItemViewState.FOCUS)

        showItemsFor(binding.llResolution, binding)

    }


    /**
     * Checks every episode in one coroutine so that finishLiveData fires once, after the whole
     * list has been processed.
     */
    fun checkAllEpisodes() {
        launch({
            // A null list ends the launch block at once.
            val currentEpisodes = episodes ?: return@launch // 避免空指針

            currentEpisodes.forEach { ep ->
                checkEpisodeAccess(ep)  // 內部是 suspend，OK
            }
        }, {
            // 可選的異常處理
        }, {

            finishLiveData.postValue(true)

        })
    }

    fun buildEpisodeRanges() {
        // 每 100 集分一組
        episodeGroups = EpisodeChunker.chunk(this.episodes, 100)

        // Cleared first so that repeated calls do not append duplicate labels.
        episodeRanges.clear()

        // The !! assumes chunk returned a list; because episodes is then narrowed to group 0, a
        // second call would chunk only that group.
        episodeGroups!!.forEach {
            if (it.isNotEmpty()) {
                val first = it.first()
                val last = it.last()
                // Missing numbers count as 0, and the label puts the lower number first, so a
                // group running from 100 down to 1 reads "1-100".
                if ((first.number ?: 0) < (last.number ?: 0)) {

                    episodeRanges.add("${first.number ?: 0}-${last.number ?: 0}")
                } else {
                    episodeRanges.add("${last.number ?: 0}-${first.number ?: 0}")
                }
            }
        }

        //默认第一组
        this.episodes = episodeGroups!![0].toMutableList() as ArrayList<MovieResult.EpisodeBean>

        // The scan covers every group, not the narrowed list; for example, with 250 episodes and
        // the 150th current, the groups hold 100, 100 and 50 episodes and selectedIndex becomes 1.
        // If several episodes share the id, the last matching group wins.
        run {
            episodeGroups?.forEachIndexed { index, list ->
                list.forEach { episode ->
                    if (currentEpisode?.id == episode.id) {
                        this.selectedIndex = index
                    }
                }
            }
        }


    }

}
