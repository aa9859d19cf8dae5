/*
 * Loads home categories for the selected banner. Setting bannerIndex also updates bannerId.
 * loadHomeCategories builds a query from bannerId, the package name and User privacy state, then
 * waits 300 ms. It posts up to five cached categories to featuredData, then fetches from the
 * network. A non-empty result is cached under the same URL and posted to pageData. A failure posts
 * its message to toastStr.
 */
package com.solmevik.daqiantvpro.ui.main.home

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.respon.CategoryBean
import com.solmevik.daqiantvpro.bean.respon.PageBean
import utils.AccountPrefs
import utils.Logger
import cache.CategoryRepository
import net.ApiResult
import kotlinx.coroutines.delay
import java.util.HashMap

class HomePageFragmentViewModel : BaseViewModel() {
    companion object {
        const val TAG = "HomePageFragmentViewMod"
    }

    /**
     * Must be assigned before loadHomeCategories, which passes it to launch; as a lateinit
     * property, reading it unset throws.
     */
    lateinit var mViewLifecycleOwner: LifecycleOwner
    private val currentPage = 1
    var bannerIndex: Int = 0
        set(value) {
            field = value
            // Keeps bannerId in step with the index: setting 1 gives FILM, so the next load sends
            // locationId 1003.
            bannerId = getBannerIdForIndex(value)
        }

    var bannerId = HomePageBannerEnumId.SELETED
    var featuredData: MutableLiveData<PageBean<CategoryBean>> = MutableLiveData()
    var pageData: MutableLiveData<PageBean<CategoryBean>> = MutableLiveData()

    /**
     * Appends each map entry as a query parameter using its toString value, e.g. ("a/b", {"page"
     * to 1}) gives "a/b?page=1"; a null map adds nothing.
     */
    fun buildUrl(url: String, queryMap: Map<String, Any>? = null): String {
        val uriBuilder = Uri.parse(url).buildUpon()
        queryMap?.keys?.forEach {
            uriBuilder.appendQueryParameter(it, queryMap[it].toString())
        }
        return uriBuilder.toString()
    }

    fun loadHomeCategories() {
        val queryMap: HashMap<String, String> = hashMapOf(
            "clientType" to "6",
            "page" to currentPage.toString(),
            "size" to "17",
            "locationId" to "${bannerId.value}",
            "packageName" to AccountPrefs.getPackageName(DqApplication.getContext())!!,
        )
        queryMap["mode"] = User.userPrivacyLockStatus.toString()
        // The rating parameter is sent only when a rating is set.
        User.userPrivacyRating?.let {
            queryMap["rating"] = it.toInt().toString()
        }
        // The cache key holds every query parameter, so each banner, mode and rating has its own
        // cached entry.
        val cacheUrl = buildUrl("film-api/v0.1/category/home", queryMap)
        launch(mViewLifecycleOwner, {
            delay(300)
            Logger.d(TAG, " delay(500) === ${bannerId.value}")
            CategoryRepository.fetchCategories(cacheUrl, CategoryBean::class.java)?.let {
                val pageBean = PageBean<CategoryBean>()
                // Cached rows are capped at five; a null cache result posts nothing.
                pageBean.rows = if (it.size > 5) {
                    it.subList(0, 5)
                } else {
                    it
                }
                featuredData.postValue(pageBean)
            }
            when (val result = repository.getHomeCategories(
                queryMap
            )) {
                is ApiResult.Success -> {
                    val data = result.data
                    data?.let {
                        // Null or empty rows leave both the cache and pageData unchanged.
                        it.rows?.let { it2 ->
                            if (it2.isNotEmpty()) {
                                CategoryRepository.saveCategories(cacheUrl, it2)
                                pageData.postValue(data)
                            }
                        }
                    }
                }

                is ApiResult.Failure -> {
                    toastStr.postValue(result.error.msg)
                }
            }
        }, {}, {}, false, false)
    }

    /**
     * Maps tab index to banner: 0 gives SELETED, 1 FILM, 2 TV, 3 ANIME, and any other index falls
     * back to SELETED.
     */
    fun getBannerIdForIndex(index: Int): HomePageBannerEnumId {
        return when (index) {
            0 -> {
                HomePageBannerEnumId.SELETED
            }

            1 -> {
                HomePageBannerEnumId.FILM
            }

            2 -> {
                HomePageBannerEnumId.TV
            }

            3 -> {
                HomePageBannerEnumId.ANIME
            }

            else -> {
                HomePageBannerEnumId.SELETED
            }
        }
    }

    /**
     * Created on first use by loadHomeCategories.
     */
    private val repositoryLazy: Lazy<HomeApiService> = lazy {
        HomeApiService()
    }
    private val repository by repositoryLazy
}
