/*
 * Each test gets a fresh StubBackend, the providers, a Wi-Fi state and a FilmPages helper that
 * opens FilmDetailActivity by film id. Afterwards all Jzvd videos are released and the backend is
 * stopped, so no player or server outlives a test. The tests check the detail page, episode paging
 * and premium tags, the season choice remembered in MMKV with its thirty-day limit, the
 * related-films row, the countdown badge, adding to and removing from My List with rollback on
 * refusal, and the two-step back key.
 */
package com.solmevik.daqiantvpro.ui.film

import account.UserManager
import android.view.View
import androidx.leanback.widget.BaseGridView
import cn.jzvd.Jzvd
import com.solmevik.daqiantvpro.AppHost
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.SeasonCacheBean
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.FilmMoreLikePresenter
import com.solmevik.daqiantvpro.ui.film.fragment.presenter.FilmMoreLikeViewHolder
import com.google.gson.Gson
import com.solmevik.daqiantvpro.bean.request.LibraryAddBody
import com.solmevik.daqiantvpro.ui.filmlibrary.GroupApi
import backend.StubBackend
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilmDetailActivityTest {

    private lateinit var backend: StubBackend
    private lateinit var pages: FilmPages

    @Before
    fun start() {
        backend = AppHost.startBackend()
        AppHost.startProviders()
        AppHost.onWifi()
        pages = FilmPages(backend)
    }

    @After
    fun stop() {
        Jzvd.releaseAllVideos()
        backend.stop()
    }

    /**
     * The block adds the ignore_season_cache extra to the launch only when asked, so that a
     * remembered season choice is ignored.
     */
    private fun open(id: Long, ignoreSeasonCache: Boolean = false) =
        pages.open(id) { if (ignoreSeasonCache) putExtra("ignore_season_cache", true) }

    private fun cell(grid: BaseGridView, text: String) = pages.cell(grid, text)

    private fun click(view: View) = pages.click(view)

    @Test
    fun pageShowsTheFilmWithPlayFocusedAndCutsALongDescription() {
        val page = open(11)
        assertEquals("The Quiet Harbour", page.binding.tvDetailTitle.text.toString())
        assertTrue(page.binding.tvDetailDes.text.toString(), page.binding.tvDetailDes.text.endsWith("...expand"))
        assertNotNull(page.binding.sdvDetailCover.drawable)
        // The cover drawable must come from the backend's image path, not from a local
        // placeholder.
        assertTrue("GET /media/film-11.png" in backend.requests())
        assertTrue(page.binding.btnPlay.isFocused)
    }

    @Test
    fun seriesShowsSeasonsAndEpisodesAHundredToAPageAndRemembersTheChosenSeason() {
        val page = open(20)
        val list = page.episodeFragment!!
        assertEquals(listOf("Season 1", "Season 2"), list.binding.hgSeason.texts().filter { it.startsWith("Season") })
        // Series 20 has 120 episodes, so the pages are 1-100 and 101-120 and the first one holds
        // 100 cells.
        assertEquals(listOf("1-100", "101-120"), list.binding.hgInterval.texts())
        assertEquals(100, list.binding.rootEpisode.adapter!!.itemCount)

        click(cell(list.binding.hgInterval, "101-120"))
        assertEquals(20, list.binding.rootEpisode.adapter!!.itemCount)
        // the last five episodes of this series are premium; the others carry no tag
        assertEquals(View.VISIBLE, cell(list.binding.rootEpisode, "116").findViewById<View>(R.id.iv_vip_tag).visibility)
        assertEquals(View.GONE, cell(list.binding.rootEpisode, "115").findViewById<View>(R.id.iv_vip_tag).visibility)

        click(cell(list.binding.hgSeason, "Season 2"))
        // Choosing Season 2 loads film 21, which shows up as a detail request with movieId 21.
        assertTrue(backend.requests().any { it.startsWith("POST /api/film/detail") && "\"movieId\":\"21\"" in it })
        assertEquals(12, list.binding.rootEpisode.adapter!!.itemCount)
        // season 2 opens its last two episodes to premium members first
        assertEquals(View.VISIBLE, cell(list.binding.rootEpisode, "12").findViewById<View>(R.id.iv_vip_tag).visibility)
        assertEquals(View.GONE, cell(list.binding.rootEpisode, "10").findViewById<View>(R.id.iv_vip_tag).visibility)
        // The choice is stored under "last_season" followed by the series id, here with season
        // film 21.
        assertEquals(21L, MMKV.defaultMMKV().decodeParcelable("last_season20", SeasonCacheBean::class.java)!!.movieId)

        // Called only to set the mark, so the checks below see just the requests made by the later
        // opens.
        backend.requestsSinceLastMark()
        open(20)
        assertTrue(backend.requestsSinceLastMark().any { it.startsWith("POST /api/film/detail") && "\"movieId\":\"21\"" in it })
        open(20, ignoreSeasonCache = true)
        // With the extra set, the series itself, film 20, loads instead of the remembered season.
        assertTrue(backend.requestsSinceLastMark().any { it.startsWith("POST /api/film/detail") && "\"movieId\":\"20\"" in it })

        // a choice older than thirty days is forgotten
        MMKV.defaultMMKV().encode("last_season20", SeasonCacheBean(21, System.currentTimeMillis() - 31L * 24 * 3600 * 1000))
        open(20)
        val requests = backend.requestsSinceLastMark()
        assertTrue(requests.any { it.startsWith("POST /api/film/detail") && "\"movieId\":\"20\"" in it })
        assertFalse(requests.any { "\"movieId\":\"21\"" in it })
    }

    @Test
    fun aFirstLookSeriesWithNoCountOfFirstLookEpisodesLocksThemAll() {
        val list = open(17).episodeFragment!!.binding.rootEpisode
        // Series 17 gives no count of first-look episodes, so even its first three episodes carry
        // the premium tag.
        for (n in listOf("1", "2", "3")) {
            assertEquals(View.VISIBLE, cell(list, n).findViewById<View>(R.id.iv_vip_tag).visibility)
        }
    }

    @Test
    fun moreLikeThisListsTheRelatedFilmsAndOpensOne() {
        val page = open(11)
        val row = page.moreLikeThisFragment!!.binding.hgMoreLike
        // Cells with no text are filtered out, so only the film titles are compared.
        assertEquals(listOf("Night Train", "Harbour Lights", "Summit Premium"), row.texts().filter { it.isNotEmpty() })
        click(cell(row, "Night Train"))
        // The click starts another FilmDetailActivity rather than changing this page; the new
        // intent carries the related film's id, 12.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(FilmDetailActivity::class.java.name, next.component!!.className)
        assertEquals(12L, next.getLongExtra("film_id", 0))
    }

    @Test
    fun aMoreLikeCardCountsDownWithItsTimesAndOnlyForTheFilmItShows() {
        val row = open(11).moreLikeThisFragment!!.binding.hgMoreLike
        val presenter = FilmMoreLikePresenter()
        val holder = presenter.onCreateViewHolder(row) as FilmMoreLikeViewHolder
        val badge = holder.view.findViewById<View>(R.id.ct_premium_first)
        val now = System.currentTimeMillis()
        // Each card is read from JSON with memberLevel 1, so only the extra fields decide whether
        // a countdown runs.
        fun card(id: Long, json: String) = Gson().fromJson("""{"id":$id,"title":"F$id","memberLevel":1,$json}""", MovieResult.MovieBean::class.java)
        // The expiry time is now + ms and the server time is now, so the countdown has ms
        // milliseconds left.
        fun counting(id: Long, ms: Long) =
            card(id, """"standardExpireTime":${now + ms},"currentStandardExpireTime":${now + ms},"currentCountdownHour":1,"serverTime":$now""")

        // without the times it counts from, a first-look card shows no countdown
        presenter.onBindViewHolder(holder, card(9901, """"standardExpireTime":${now + 60_000}"""))
        assertEquals(View.GONE, badge.visibility)
        // a card shown again for another film: the first film's countdown ends and leaves it alone
        presenter.onBindViewHolder(holder, counting(9902, 2_000))
        presenter.onUnbindViewHolder(holder)
        presenter.onBindViewHolder(holder, counting(9903, 3_600_000))
        AppHost.pass(backend, 3_000)
        assertEquals(View.VISIBLE, badge.visibility)
    }

    @Test
    fun myListButtonAddsTheFilmAndRemovesItAgain() {
        pages.signIn()
        val page = open(11)
        click(page.binding.btnAddList)
        // The first click goes to the add endpoint, the second to the state endpoint; each updates
        // both the toast and the button label.
        assertTrue(backend.requests().any { it.startsWith("POST /api/film/library/add") })
        assertEquals("Added to My List", ShadowToast.getTextOfLatestToast())
        assertEquals("In My List", page.binding.btnAddList.text.toString())
        click(page.binding.btnAddList)
        assertTrue(backend.requests().any { it.startsWith("POST /api/film/library/state") })
        assertEquals("Removed from My List", ShadowToast.getTextOfLatestToast())
        assertEquals("Add to My List", page.binding.btnAddList.text.toString())
    }

    @Test
    fun myListFailureRollsTheButtonBack() {
        pages.signIn()
        val page = open(11)
        // meanwhile the film was added elsewhere: the service refuses to add it again
        runBlocking { GroupApi().addFilm(LibraryAddBody("11", UserManager.getUser()!!.token!!)) }
        click(page.binding.btnAddList)
        assertEquals("Already in My List", ShadowToast.getTextOfLatestToast())
        // After the refusal the label and the activated state go back to "not in list".
        assertEquals("Add to My List", page.binding.btnAddList.text.toString())
        assertFalse(page.binding.btnAddList.isActivated)
    }

    @Test
    fun backScrollsUpToPlayFirstAndThenLeaves() {
        val page = open(20)
        page.binding.btnAddList.requestFocus()
        page.binding.nestedScrollView.scrollTo(0, 200)
        // The first back press only moves focus to Play and scrolls to the top; only a second
        // press finishes the page.
        page.onBackPressed()
        assertTrue(page.binding.btnPlay.isFocused)
        assertEquals(0, page.binding.nestedScrollView.scrollY)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
