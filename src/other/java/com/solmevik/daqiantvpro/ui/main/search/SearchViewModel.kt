/*
 * Holds search screen state in LiveData and fills it from SearchApi calls run through the base
 * class launch helper. search builds a paged request and posts rows tagged as page 1 or as a later
 * page, plus a paging flag. loadHighLights posts suggestion movies for a keyword. loadRankList
 * caches the rank list and posts it to two LiveData fields. A failure in any of the three posts
 * the error message to toastStr.
 */
package com.solmevik.daqiantvpro.ui.main.search

import a8.AccountPrefs
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.SearchKeyWord
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.respon.FilmRankBean
import com.solmevik.daqiantvpro.bean.respon.HighLightBean
import com.solmevik.daqiantvpro.bean.respon.SearchKeyWordBean
import com.solmevik.daqiantvpro.bean.respon.SearchKeyWorldBean
import s7.ApiResult

class SearchViewModel: BaseViewModel() {
    /**
     * Built on first use, so no API object exists until a request runs.
     */
    private val api by lazy { SearchApi() }
    /**
     * Last loaded rank list; replaced only when the rank response has a body.
     */
    var rankList: List<FilmRankBean> = ArrayList()
    var rankListLiveData = MutableLiveData<List<FilmRankBean>?>()
    var rankDetailLiveData = MutableLiveData<List<FilmRankBean>?>()
    var highLightLiveData = MutableLiveData<List<HighLightBean>?>()
    /**
     * Page of the last successful search; a failed request leaves it unchanged.
     */
    var page = 1
    /**
     * First is "STATE_REFRESH" for page 1 and "STATE_MORE" for later pages, so observers can tell
     * a first page from a following one.
     */
    var searchResultLiveData = MutableLiveData<Pair<String,List<SearchKeyWord>?>>()
    var hasMoreLiveData = MutableLiveData<Boolean>()
    var keyword = ""//搜索的关键词
    fun search(keyword:String,pageNumber:Int){
        // Set before the request runs, so it changes even when the request fails.
        this.keyword = keyword
        val map = HashMap<String,String>().apply {
            put("keyword", keyword)
            put("page", pageNumber.toString())
            put("size", "30")
            put("clientType","6")
            // The !! throws if the package name is null, before any request is launched.
            put("packageName",AccountPrefs.getPackageName(DqApplication.Companion.getContext())!!)
            put("mode", User.getUserPrivacyLockStatus().toString())
            // rating is sent only when a privacy rating exists.
            User.getUserPrivacyRating()?.toInt()?.let {
                put("rating", it.toString())
            }
        }
        launch({
            api.search(map).also {
                when (it) {
                    is ApiResult.Success -> {
                        val bean: SearchKeyWordBean? = it.data
                        page = pageNumber
                        if (!bean?.rows.isNullOrEmpty()) {
                            if (pageNumber == 1){
                                searchResultLiveData.postValue(Pair("STATE_REFRESH", bean!!.rows!! as MutableList<SearchKeyWord>))
                            }else{
                                searchResultLiveData.postValue(Pair("STATE_MORE", bean!!.rows!! as MutableList<SearchKeyWord>))
                            }
                        }else if(pageNumber == 1){
                            searchResultLiveData.postValue(Pair("STATE_REFRESH",ArrayList()))
                        }
                        // Elvis binds tighter than <=, so this is (pages or 0) <= (page or 0):
                        // pages 5 at page 2 gives false, pages 3 at page 3 gives true, and a null
                        // bean gives 0 <= 0, true.
                        hasMoreLiveData.postValue(bean?.pages ?: 0 <= bean?.page ?: 0)
                    }
                    is ApiResult.Failure -> {
                        toastStr.postValue(it.exception.msg)
                    }
                }
            }
        }, {

        }, {

        }, true)
    }
    fun loadHighLights(keyword: String) {
        launch({
            api.searchSuggest(keyword).also {
                when (it) {
                    is ApiResult.Success -> {
                        val bean: SearchKeyWorldBean? = it.data
                        // Posts null when the bean or its movies are null.
                        highLightLiveData.postValue(bean?.movies as MutableList<HighLightBean>?)
                    }

                    is ApiResult.Failure -> {
                        toastStr.postValue(it.exception.msg)
                    }
                }
            }
        }, {
            toastStr.postValue(it.msg)
        }, {}, false)
    }
    fun loadRankList() {
        launch({
            api.rankList().also {
                when (it) {
                    is ApiResult.Success -> {
                        val bean: List<FilmRankBean>? = it.data
                        // A null body leaves rankList and both LiveData fields untouched.
                        if (bean != null) {
                            rankList = bean as MutableList<FilmRankBean>
                            rankListLiveData.postValue(rankList)
                            rankDetailLiveData.postValue(rankList as MutableList<FilmRankBean>)
                        }
                    }

                    is ApiResult.Failure -> {
                        toastStr.postValue(it.exception.msg)
                    }
                }
            }
        }, {}, {}, false)
    }
    fun reloadRankList() {
        // Runs the same load again; nothing is cleared first.
        loadRankList()
    }
}
