/*
 * Backs a filter screen for films. It loads condition levels from FilterRepository, keeps one
 * selected value per level, and requests film pages using those values as indexed parameters. It
 * builds one adapter list, with a header of conditions at index 0 followed by blocks of films, and
 * posts that list through several LiveData fields. The usual sequence is startRefresh, then
 * loadConditions, applyConditions and fetchFilms; selecting a condition restarts at page 1, and
 * loadNextPage appends films it has not seen yet. isReady is false while a request runs, and user
 * actions are ignored until a launch block sets it back to true.
 */
package com.solmevik.daqiantvpro.ui.filter

import logging.Logger
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.User
import com.nornelix.base.utils.SingleLiveEvent
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.MultipleFilterBean
import com.solmevik.daqiantvpro.bean.respon.FilterConditionBean
import com.solmevik.daqiantvpro.bean.respon.SearchCondition
import com.solmevik.daqiantvpro.bean.respon.SearchConditionBean
import com.solmevik.daqiantvpro.bean.respon.SearchConditionFilm
import com.solmevik.daqiantvpro.ui.film.FilmDetailActivity
import network.ApiResult

/**
 * adapterItems is posted by reference, so observers hold the same list object that later calls
 * keep changing.
 */
class FilterViewModel : BaseViewModel() {

    private val repositoryLazy: Lazy<FilterRepository> = lazy { FilterRepository() }

    private val repository: FilterRepository
        get() = repositoryLazy.value

    /**
     * One bean per condition level, in the same order as selectedConditions; updateConditionText
     * relies on the indexes matching.
     */
    var conditionBeans: MutableList<SearchConditionBean> = mutableListOf()
    /**
     * True when the selection's string form differs from initialConditions.
     */
    var isConditionChanged = false
    /**
     * One-based page number. loadNextPage raises it before fetching, and fetchFilms lowers it
     * again when a load-more returns no rows or fails.
     */
    var page = 1
    var pageSize = 35
    var stateLiveData = MutableLiveData<HashMap<String, Boolean>>()
    /**
     * True means the next fetch replaces the film list; false means it appends a new block.
     */
    var isRefreshing = true
    var films: MutableList<SearchConditionFilm> = mutableListOf()
    /**
     * Removes duplicates across appended pages; it relies on the equality and hash of
     * SearchConditionFilm.
     */
    var seenFilms: MutableSet<SearchConditionFilm> = mutableSetOf()

    // 当前选中的筛选条件
    var selectedConditions: MutableList<FilterConditionBean> = mutableListOf()
    var initialConditions: MutableList<FilterConditionBean> = mutableListOf()


    var loadingEvent = SingleLiveEvent<Boolean>()
    var titleLiveData = MutableLiveData<String>()
    /**
     * Index 0 is the type 0 condition header. Later entries are type 1 film blocks, and fetchFilms
     * also looks for a type 2 entry at index 1.
     */
    var adapterItems: MutableList<MultipleFilterBean> = mutableListOf()
    var itemsLiveData = MutableLiveData<List<MultipleFilterBean>>()
    var refreshItemsLiveData = MutableLiveData<List<MultipleFilterBean>>()
    var appendItemsLiveData = MutableLiveData<List<MultipleFilterBean>>()
    var selectConditionText = MutableLiveData<String>()
    var conditionCacheKey: String = "filter_conditionCacheKey"
    var conditionFilmCacheKey: String = "filter_conditionFilmCacheKey"
    /**
     * False while loadConditions or fetchFilms is in flight; loadNextPage, reset and both select
     * methods return early while it is false.
     */
    var isReady = false
    var hasMoreLiveData = MutableLiveData<Boolean>()
    var isLastPage = false

    var isFirstLoad = true
    /**
     * Set true when loadConditions starts and false in its last launch block, so messageHandler
     * hides loading only if that block has not run yet.
     */
    var isIdle = true

    /**
     * Joins the name of the selected child in each level, skipping the "all" label, and falls back
     * to that label if nothing is left. For example, levels at [all, X] give "X " with a trailing
     * space. conditionBeans must have at least as many entries as selectedConditions.
     */
    fun updateConditionText() {
        var conditionStr = StringBuilder()
        for (parentPosition in selectedConditions.indices) {
            // Children are matched to the selection by value, not by name.
            for (child in conditionBeans[parentPosition].items.orEmpty()) {
                if (selectedConditions[parentPosition].value == child.value && !child.name.equals(
                        DqApplication.getInstance().getString(R.string.filter_condition_all)
                    )
                ) {
                    conditionStr.append(child.name).append(" ")
                }
            }
        }
        if (conditionStr.isEmpty()) {
            conditionStr.append(DqApplication.getInstance().getString(R.string.filter_condition_all))
        }
        Logger.log("getSelectConditionTxt===" + conditionStr)
        selectConditionText.postValue(conditionStr.toString())
    }


    /**
     * Runs on the main looper. The what == 1 message is sent 300 ms after startRefresh and posts
     * loadingEvent false only if isIdle is still true.
     */
    private val messageHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    Logger.log("handle===end===" + isIdle)
                    if (isIdle) {
                        loadingEvent.postValue(false)
                    }
                }

                else -> {}
            }
        }
    }


    // 初始化筛选条件
    fun applyConditions(list: List<SearchConditionBean>) {
        // The argument must be a MutableList at runtime or this cast throws. The view model then
        // holds and changes that same list.
        conditionBeans = list as MutableList<SearchConditionBean>
        for (bean in conditionBeans) {
            // Each level starts on its first item. A null or empty items list gives a null value.
            selectedConditions.add(FilterConditionBean(bean.level, bean.items?.firstOrNull()?.value))
        }
        Logger.log("conditionList====" + selectedConditions)
        // Type 0 header that carries the whole condition list.
        var filterBean = MultipleFilterBean(0, conditionBeans)
        adapterItems.clear()
        adapterItems.add(filterBean)
        // selectedConditions must already be filled here, because updateConditionText indexes it.
        updateConditionText()
        isConditionChanged = false
        initialConditions.clear()
        // Copies, so later selections do not change the initial values.
        initialConditions.addAll(selectedConditions.map { FilterConditionBean(it.level, it.value) })
    }

    /**
     * Adds one type 1 block that refers to the whole films list, not just the new rows. A refresh
     * that returns 35 films gives [header, block of 35].
     */
    fun addFilmItems(list: List<SearchConditionFilm>) {
        Logger.log("FilterFragment===888===" + adapterItems.size)
        films.addAll(list)
        var filmBean = MultipleFilterBean(1, null, films)
        adapterItems.add(filmBean)
        Logger.log("FilterFragment===999===" + adapterItems.size)
    }

    /**
     * Sends the delayed loading check first, then starts the condition and title loads, which run
     * independently.
     */
    fun startRefresh(requireContext: Context) {
        Logger.log("handle===start")
        val fixedMsg: Message = messageHandler.obtainMessage()
        fixedMsg.what = 1
        messageHandler.sendMessageDelayed(fixedMsg, 300)
        loadConditions()
        loadTitle()
    }

    /**
     * The page is raised before the fetch; fetchFilms rolls it back if the page is empty or the
     * request fails.
     */
    fun loadNextPage() {
        if (!isReady) return
        isRefreshing = false
        page++
        fetchFilms()
    }

    /**
     * Clears the selections so that loadConditions rebuilds them from each level's first item.
     */
    fun reset() {
        if (!isReady) return
        isRefreshing = true
        page = 1
        selectedConditions.clear()
        loadConditions()
        loadTitle()
    }

    fun selectCondition(parentPosition: Int, item: SearchCondition) {
        Logger.log("present====data===444===parentPosition==" + parentPosition + "===item==" + item)
        if (!isReady) {
            Logger.log("present====data===555===")
            return
        }
        Logger.log("present====data===666===")
        if (selectedConditions.isEmpty() || selectedConditions.size <= parentPosition) return
        Logger.log("present====data===777===")
        // Only the value changes; the level stays the one loaded for this position.
        selectedConditions[parentPosition].value = item.value
        isRefreshing = true
        page = 1
        // Only the condition header is kept; fetchFilms(true) adds the films back.
        adapterItems.subList(1, adapterItems.size).clear()
        updateConditionText()
        fetchFilms(true)
        // The lists are compared by their string forms, so going back to the initial value makes
        // this false again.
        isConditionChanged =
            !(initialConditions.toString() == selectedConditions.toString())
    }

    /**
     * Same as selectCondition, but it also replaces the header's condition list with data.
     * adapterItems must not be empty, because index 0 is read directly.
     */
    fun selectConditionWithData(
        parentPosition: Int, item: SearchCondition, data: List<SearchConditionBean>
    ) {

        if (!isReady) {
            Logger.log("conditionList====请等待")
            return
        }
        Logger.log(
            "conditionList====" + selectedConditions.toString() + "  parentPosition===" + parentPosition + "  item.value!!=====" + item.value!! + " "
        )
        if (selectedConditions.isEmpty() || selectedConditions.size <= parentPosition) return
        selectedConditions[parentPosition].value = item.value
        isRefreshing = true
        page = 1
        var filterBean = adapterItems[0]
        filterBean.conditionList = data
        adapterItems.clear()
        adapterItems.add(filterBean)
        updateConditionText()
        fetchFilms(true)
        isConditionChanged =
            !(initialConditions.toString() == selectedConditions.toString())
    }

    /**
     * Posts loading true and a refresh state of false, ending the pull-to-refresh indicator.
     */
    fun finishRefresh() {
        loadingEvent.postValue(true)
        val stateMap = HashMap<String, Boolean>()
        stateMap["STATE_REFRESH"] = false
        stateLiveData.postValue(stateMap)
    }

    fun openFilmDetail(context: FragmentActivity?, bean: SearchConditionFilm) {
        // Films with movieType 4 do not open the detail screen.
        if (bean.movieType != 4) {
            FilmDetailActivity.start(context, bean.id)
        }
    }

    /*
    读取筛选条件
     */
    fun loadConditions() {
        // Stays false until a later launch block or the film fetch sets it back to true.
        isReady = false
        launch({
            isIdle = true
            if (isFirstLoad) {
            }
            // On success, films and selections are cleared first because applyConditions appends
            // to selectedConditions; without this, each level would be added again. fetchFilms
            // then runs with the current isRefreshing value.
            when (val c = repository.getConditions()) {
                is ApiResult.Success -> c.data?.also {
                    films.clear()
                    selectedConditions.clear()
                    applyConditions(it)
                    fetchFilms()
                }

                is ApiResult.Failure -> {
                    toastStr.postValue(c.exception.msg)
                    finishRefresh()
                    isReady = true
                }
            }
        }, {
            isReady = true
        }, {
            // Setting isIdle to false here stops the pending handler message from posting loading
            // false.
            loadingEvent.postValue(true)
            isIdle = false
            finishRefresh()
        }, false)
    }

    /**
     * Each level becomes two indexed parameters. For example, (1, "a") and (2, null) give
     * items[0].level=1, items[0].value=a, items[1].level=2 and items[1].value="null", because
     * toString on null returns "null".
     */
    fun fetchFilms(isReload: Boolean = false) {
        Logger.log("conditionList====" + selectedConditions.toString())
        Logger.log("params====conditionList====" + selectedConditions)
        isReady = false
        val stateMap = HashMap<String, Boolean>()
        launch({
            val userPrivacyLockStatus = User.getUserPrivacyLockStatus()
            val params: HashMap<String, String> = HashMap()
            for (index in selectedConditions.indices) {
                params.put("items[" + index + "].level", selectedConditions.get(index).level.toString())
                params.put("items[" + index + "].value", selectedConditions.get(index).value.toString())
            }

            Logger.log("params====" + params)
            when (val c = repository
                .fetchFilms(userPrivacyLockStatus, page, pageSize, params)) {
                is ApiResult.Success -> {
                    // These locals shadow the property page. With pages 3 and page 3, isLastPage
                    // is true; missing data gives 0 <= 0, which is also true.
                    val pages = c.data?.pages ?: 0
                    val page = c.data?.page ?: 0
                    //是否最后一页
                    isLastPage = pages <= page
                    val resultList = c.data?.rows
                    resultList?.takeIf { it.isNotEmpty() }?.apply {
                        // When reloading after a condition change, a type 2 entry at index 1 is
                        // dropped before the new films are added.
                        if (isReload && adapterItems.getOrNull(1)?.itemType == 2) {
                            adapterItems.removeAt(1)
                        }
                        if (isRefreshing) {
                            films.clear()
                            addFilmItems(this)
                            seenFilms.clear()
                            seenFilms.addAll(this)
                            // Condition changes post to refreshItemsLiveData; the first load and
                            // reset post to itemsLiveData.
                            if (isReload) {
                                Logger.log("FilterFragment===555===" + adapterItems.size)
                                refreshItemsLiveData.postValue(adapterItems)
                            } else {
                                Logger.log("FilterFragment===666===" + adapterItems.size)
                                itemsLiveData.postValue(adapterItems)
                            }
                        } else {
                            Logger.log("FilterFragment===444")
                            // Load-more keeps only films not already in seenFilms and posts just
                            // the new block. If every film is a duplicate, an empty block is still
                            // added.
                            val newFilms = mutableListOf<SearchConditionFilm>()
                            for (film in this) {
                                if (!seenFilms.contains(film)) {
                                    newFilms.add(film)
                                }
                            }
                            seenFilms.addAll(newFilms)
                            var filmBean = MultipleFilterBean(1, null, newFilms)
                            adapterItems.add(filmBean)
                            appendItemsLiveData.postValue(mutableListOf(filmBean))
                        }
                    }
                    // An empty load-more moves the page back, so after an empty page 4 the next
                    // loadNextPage asks for page 4 again. An empty refresh adds a type 1 block
                    // with null films for the empty view.
                    if (resultList == null || resultList.isEmpty()) {
                        if (!isRefreshing) {
                            // The qualifier is needed because the local page shadows the property
                            // here.
                            this@FilterViewModel.page--  //加载无数据
                        } else {
                            //空页面
                            Logger.log("FilterFragment===777")
                            films.clear()
                            var filmBean = MultipleFilterBean(1, null, null)
                            adapterItems.add(filmBean)
                            refreshItemsLiveData.postValue(adapterItems)
                        }
                    }
                    if (isRefreshing) {
                        stateMap["STATE_REFRESH"] = true
                    } else {
                        stateMap["STATE_MORE"] = true
                    }
                }

                is ApiResult.Failure -> {
                    toastStr.postValue(c.exception.msg)
                    if (!isRefreshing) {
                        // Here page is the property, since the local page exists only in the
                        // success branch.
                        page--  //加载无数据
                        stateMap["STATE_MORE"] = false
                    } else {
                        stateMap["STATE_REFRESH"] = false
                    }
                }
            }
        }, {
            // Applies the same rollback and state flags as the failure branch.
            if (!isRefreshing) {
                page--
                stateMap["STATE_MORE"] = false
            } else {
                stateMap["STATE_REFRESH"] = false
            }
        }, {
            // State flags are posted only when this is not the last page. hasMoreLiveData carries
            // isLastPage, so true means there is no further page.
            if (!isLastPage) {
                stateLiveData.postValue(stateMap)
            }
            loadingEvent.postValue(true)
            isReady = true
            hasMoreLiveData.postValue(isLastPage)
        }, false)
    }

    /**
     * Loads the screen title on its own; it does not touch isReady or the loading state.
     */
    fun loadTitle() {
        launch({
            when (val c = repository.getTitle()) {
                is ApiResult.Success -> {
                    c.data?.also {
                        titleLiveData.postValue(it)
                    }
                }
                is ApiResult.Failure -> {
                    toastStr.postValue(c.exception.msg)
                }
            }
        }, {}, {}, false, false)
    }
}
