/*
 * Keeps one season's episode list for a film screen, splits it into pages of 100 and flags each
 * episode as VIP or first-look. loadEpisodes copies the film's episodes into sessionEpisodes,
 * remembers the selected one and then flags them. buildEpisodeRanges pages that list and replaces
 * sessionEpisodes with a single page, so later flag checks count positions within that page.
 * requestEpisodeBody posts a fetched body to bodyLiveData, and from then on checkVipAndFirstLook
 * reads the body's values instead of the matching fields.
 */
package com.solmevik.daqiantvpro.ui.film.fragment

import com.nornelix.base.base.BaseViewModel
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.SeasonEpisodeBean
import com.solmevik.daqiantvpro.bean.respon.SeasonEpisodeBodyBean
import com.solmevik.daqiantvpro.member.VipFilmHelper
import com.solmevik.daqiantvpro.ui.film.FilmRepository
import util.AccountPrefs
import util.Logger
import utils.EpisodeChunker
import network.ApiResult
import startup.AppInitializer

class FilmEpisodeOrSeasonViewModel : BaseViewModel() {

    private val repository by lazy { FilmRepository() }

    var seasons: List<MovieResult.SeasonBean>? = null
    var episodes: ArrayList<MovieResult.EpisodeBean>? = null
    var currentId: Long? = null
    var seasonPosition = 0
    var episodePosition = 0
    var pagePosition = 0
    var episodePages: List<List<SeasonEpisodeBean>>? = null

    var memberLevel: Int? = null
    var lastEpisodeCount: Int? = null
    var movieType: Int? = null
    var serverTime: Long? = null
    var filmWoolUser: Boolean = false
    var countdownHour: Int? = null
    var countdownHourNew: Int? = null

    /**
     * True only when a quick phone state exists, its remainMs is still later than the current
     * clock time and its new24 flag is set.
     */
    fun isNew24Active(): Boolean {
        val state = AppInitializer.getQuickPhoneState() ?: return false
        return state.remainMs > System.currentTimeMillis() && state.new24
    }

    /**
     * While the new-24 state is active, countdownHourNew is preferred, falling back to
     * countdownHour when it is null.
     */
    fun resolveCountdownHour(): Int? = if (isNew24Active()) {
        countdownHourNew ?: countdownHour
    } else {
        countdownHour
    }

    var currentEpisode: SeasonEpisodeBean? = null

    var sessionEpisodes = arrayListOf<SeasonEpisodeBean>()
    /**
     * minId is compared with seasonId, and only when they are equal are the saved selection and
     * page applied.
     */
    var minId = -1L
    var seasonId = -1L
    var selectedEpisodeId = -1L
    var episodeRanges = mutableListOf<String>()
    var lastEpisodeIndex = -1
    /**
     * A value of -1 means no saved page.
     */
    var selectedPageIndex = -1
    var autoPlay = true

    /**
     * Once this holds a body, its values take precedence over the fields above in
     * checkVipAndFirstLook.
     */
    val bodyLiveData = UnPeekLiveData<SeasonEpisodeBodyBean>()

    // Splits the episodes into pages of 100 and labels each page with its number range
    fun buildEpisodeRanges() {
        episodePages = EpisodeChunker.chunk(sessionEpisodes, 100)
        episodeRanges.clear()
        // Pages that are empty get no label, so a label's position matches its page only when no
        // page is empty.
        episodePages!!.indices.forEach { i ->
            val page = episodePages!![i]
            if (page.isNotEmpty()) {
                val first = page.first()
                val last = page.last()
                // Null numbers count as 0, and the smaller end goes first: a page running from 150
                // down to 101 is labelled "101-150".
                val from = if ((first.number ?: 0) < (last.number ?: 0)) first.number ?: 0 else last.number ?: 0
                val to = if ((first.number ?: 0) < (last.number ?: 0)) last.number ?: 0 else first.number ?: 0
                episodeRanges.add("$from-$to")
            }
        }
        // The first page is the default.
        sessionEpisodes = ArrayList(episodePages!![0])
        // The page saved in selectedPageIndex is restored only for the min season and only when
        // it is within range. Otherwise the first page is used.
        if (seasonId == minId && selectedPageIndex > -1 && selectedPageIndex < (episodePages?.size ?: 0)) {
            sessionEpisodes = ArrayList(episodePages!![selectedPageIndex])
        }
    }

    fun markSelectedEpisodes() {
        launch({
            // Outside the min season no episode is marked selected, and only the flags are
            // refreshed.
            if (seasonId != minId) {
                sessionEpisodes.forEach { sessionEpisodeBean ->
                    checkVipAndFirstLook(sessionEpisodeBean)
                }
            } else {
                sessionEpisodes.forEach { sessionEpisodeBean ->
                    if (sessionEpisodeBean.id == selectedEpisodeId) {
                        sessionEpisodeBean.isSelected = true
                    }
                    checkVipAndFirstLook(sessionEpisodeBean)
                }
            }
        }, {}, {})
    }

    /**
     * Each input is taken from bodyLiveData when a body has been posted, and otherwise from this
     * view model's own fields.
     */
    suspend fun checkVipAndFirstLook(sessionEpisodeBean: SeasonEpisodeBean) {
        val body = bodyLiveData.value
        val countdownHour = if (body == null) {
            resolveCountdownHour()
        } else {
            if (isNew24Active()) body.countdownHourNew ?: body.countdownHour else body.countdownHour
        }
        val lastEpisodeCount = if (body == null) this.lastEpisodeCount else body.lastEpisodeCount
        val movieMemberLevel = if (body == null) memberLevel else body.movieMemberLevel
        val movieType = if (body == null) this.movieType else body.movieType
        val id = (if (body == null) currentId else body.id) ?: -1L
        val newestTime = if (body == null) serverTime else body.serverTime
        val filmWoolUser = if (body == null) this.filmWoolUser else body.isFilmWoolUser

        // Index and total are measured within sessionEpisodes, which is a single page once
        // buildEpisodeRanges has run.
        val index = sessionEpisodes.indexOf(sessionEpisodeBean)
        val total = sessionEpisodes.size

        // For types 1 or 5 with member level 2 or a wool user, a null or 0 lastEpisodeCount marks
        // every episode VIP. Otherwise only the last lastEpisodeCount are marked: with total 10
        // and a count of 3, indices 7 to 9. Earlier episodes keep their existing isVip value.
        if ((movieType == 1 || movieType == 5) && (movieMemberLevel == 2 || filmWoolUser)) {
            if (lastEpisodeCount == null || lastEpisodeCount == 0 || index >= total - lastEpisodeCount) {
                sessionEpisodeBean.isVip = true
            }
        } else {
            sessionEpisodeBean.isVip = false
        }
        if (movieType == 1 && movieMemberLevel == 1) {
            val unlocked = VipFilmHelper.getInstance().isEpisodeUnlocked(
                id,
                sessionEpisodeBean.id,
                newestTime ?: 0L,
                countdownHour ?: 0,
                lastEpisodeCount,
                index,
                total,
                isNew24Active()
            )
            if (!unlocked) {
                sessionEpisodeBean.isFirstLook = false
            }
            // First-look is true exactly when the helper reports the episode as still locked.
            sessionEpisodeBean.isFirstLook = !unlocked
        } else {
            sessionEpisodeBean.isFirstLook = false
        }
    }

    /**
     * Rebuilds sessionEpisodes from episodes, leaving it empty when episodes is null. If several
     * episodes are selected, the last one's id wins.
     */
    fun loadEpisodes() {
        sessionEpisodes.clear()
        episodes?.forEach {
            sessionEpisodes.add(
                SeasonEpisodeBean(
                    it.id, it.number, it.title, it.isSelected
                )
            )
            if (it.isSelected == true) {
                selectedEpisodeId = it.id ?: -1L
            }
        }
        launch({
            sessionEpisodes.forEach { sessionEpisodeBean ->
                checkVipAndFirstLook(sessionEpisodeBean)
            }
        }, {}, {})
    }

    /**
     * Fetches the episode body with the stored token and user id. On success with data it posts
     * the body, and on failure it logs the error and posts its message to toastStr.
     */
    fun requestEpisodeBody(id: Long) {
        launch({
            val context = DqApplication.getAppContext()
            val user = AccountPrefs.getUserId(context)
            val token = AccountPrefs.getToken(context)
            val result = repository.getSeasonEpisodes(token!!, id.toString(), user!!)
            if (result is ApiResult.Success) {
                result.data?.let { body -> bodyLiveData.postValue(body) }
            } else if (result is ApiResult.Failure) {
                Logger.info("ResState.===" + result.exception)
                toastStr.postValue(result.exception.msg)
            }
        }, { e ->
            Logger.log(TAG, "${e.localizedMessage}")
        }, {})
    }

    companion object {
        const val TAG = "FilmEpisodeOrSeasonView"
    }
}
