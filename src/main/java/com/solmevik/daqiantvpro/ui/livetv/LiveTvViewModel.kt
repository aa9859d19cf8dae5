/*
 * Backs the live TV screen. It loads the language list, then pages of categories for the chosen
 * language, and for logged-in users the follow, watch-history and most-viewed rows. All rows are
 * kept in the shared categories list, which is posted to LiveData for the UI. loadLanguages must
 * run first, because it stores the lifecycle owner that every later launch uses. loadHome and
 * loadCategories share loadingGuard, page and refreshing, while the long-press and
 * refreshUserRecords paths edit the follow and history rows in place by index.
 */
package com.solmevik.daqiantvpro.ui.livetv

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionBody
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionStateBody
import com.solmevik.daqiantvpro.bean.request.LiveTvAttentionQueryBody
import com.solmevik.daqiantvpro.bean.request.LiveTvWatchHistoryBody
import com.solmevik.daqiantvpro.bean.respon.Channel
import com.solmevik.daqiantvpro.bean.respon.LiveTVLanguageBean
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory
import network.ApiResult
import util.AccountPrefs
import util.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The user rows are found by position, at index 1 or 2, and then checked by id, so the follow,
 * refresh and long-press code all rely on the order in which the loaders insert rows.
 */
class LiveTvViewModel : BaseViewModel() {

    /**
     * Set only by loadLanguages. Because it is lateinit, calling loadHome, loadCategories or the
     * follow and refresh methods before loadLanguages throws UninitializedPropertyAccessException.
     */
    lateinit var mViewLifecycleOwner: LifecycleOwner
    /**
     * Created on first use and reused for every request made by this class.
     */
    private val apiService by lazy { LiveTvApi() }

    /**
     * Set to true when removing a channel empties the 1002 row and the row is dropped. Set to
     * false when channels remain. This class never reads it.
     */
    var attentionEmpty = false

    // 关注/取关标记
    var following = false

    /**
     * Sent with every category request. It stays 0 until a language is chosen, and only a refresh
     * at 0 also adds the logged-in user rows.
     */
    var languageId: Long = 0

    /**
     * Posted on a successful language request that has data. A Success with null data posts
     * nothing.
     */
    var languages: MutableLiveData<MutableList<LiveTVLanguageBean>> = MutableLiveData()
    /**
     * Posted true when the language request fails or throws, together with its message.
     */
    var failed: MutableLiveData<Boolean> = MutableLiveData()


    // 记录需要更新UI的位置，配合 DiffUtil
    var removedPosition: MutableLiveData<Int> = MutableLiveData()

    // 当前样式数据
    var categoryLiveData: MutableLiveData<MutableList<LiveTvCategory>> = MutableLiveData()
    /**
     * Holds only the rows of the latest extra page, while categories keeps the whole accumulated
     * list.
     */
    var appendedCategories: MutableLiveData<MutableList<LiveTvCategory>> = MutableLiveData()

    // 分类 id：1001 观看历史，1002 关注，1003 最多观看
    var categories: MutableList<LiveTvCategory> = mutableListOf()

    // 为 true 时表示已没有更多分页
    var noMorePages: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Maps STATE_REFRESH or STATE_MORE to success and is posted from the complete callback. It is
     * empty when loadCategories gets a result that is neither Success nor Failure.
     */
    var stateLiveData: MutableLiveData<HashMap<String, Boolean>> = MutableLiveData()

    // 防并发加载
    var loadingGuard = AtomicBoolean(false)

    // 分页参数
    var page = 1

    /**
     * Sent as the size parameter of each category page request.
     */
    var pageSize = 99

    // 是否是刷新
    var refreshing = true

    /**
     * Posted by refreshUserRecords when both user rows existed and were kept, so only their
     * channel lists changed in place.
     */
    var refreshDone: MutableLiveData<Boolean> = MutableLiveData()


    // —— 缓存快照列表（用于增量比较）——
    var attentionChannels: MutableList<Channel> = mutableListOf()
    /**
     * Holds cached copies of the last follow and history lists. refreshUserRecords compares fresh
     * answers against them to decide whether anything needs redrawing.
     */
    var historyChannels: MutableList<Channel> = mutableListOf()

    /**
     * 语言选中变更时加载分类
     */
    fun onLanguageSelected(context: Context, bean: MutableList<LiveTVLanguageBean>?) {
        // A null or empty selection keeps the current language and starts no request.
        if (bean.isNullOrEmpty()) return
        // Only the first language is used, and a null value becomes 0. The new language's rows
        // replace the old ones, from page 1.
        languageId = bean[0].value ?: 0L
        refreshing = true
        page = 1
        loadCategories(context, languageId)
    }

    /**
     * 刷新：重置页码后重新加载分类
     */
    fun refresh(context: Context) {
        // Page 1 with refreshing set makes loadCategories replace categories instead of appending
        // to it.
        refreshing = true
        page = 1
        loadCategories(context, languageId)
    }

    /**
     * 加载更多：追加分页
     */
    fun loadMore(context: Context) {
        // The page is advanced before the request, and loadCategories steps it back when the page
        // is empty or fails. For example, page 2 becomes 3 and returns to 2 on an empty answer.
        refreshing = false
        page++
        loadCategories(context, languageId)
    }


    /**
     * 长按事件处理（关注/取关）
     */
    fun onChannelLongClick(categoryId: Long?, item: Channel) {
        // Only a long press where categoryId is 1002 changes the follow state.
        if (categoryId != null && categoryId == 1002L) {
            updateAttentionState(categoryId, item)
        }
    }


    fun loadLanguages(viewLifecycleOwner: LifecycleOwner) {
        Logger.log("liveTvCategoryHistory====555===")
        this.mViewLifecycleOwner = viewLifecycleOwner
        // Failure results and thrown errors are handled the same way: the message goes to toastStr
        // and failed is posted.
        launch(viewLifecycleOwner, {
            val result = apiService.getLanguages()
            if (result is ApiResult.Success) {
                result.data?.let {
                    languages.postValue(it as MutableList<LiveTVLanguageBean>)
                }
            } else if (result is ApiResult.Failure) {
                toastStr.postValue(result.exception.msg)
                failed.postValue(true)
            }
        }, error = { e ->
            toastStr.postValue(e.msg)
            failed.postValue(true)
        }, complete = { })
    }


    /**
     * 拉取首页数据（关注/历史/最多观看）
     */
    fun loadHome(context: Context) {
        // Returns at once while loadHome or loadCategories is running. The guard is cleared only
        // in the complete callback.
        if (loadingGuard.get()) return
        loadingGuard.set(true)

        // Written by the body or by the error callback, then posted once from complete.
        val stateMap = hashMapOf<String, Boolean>()
        // categories is cleared first and rebuilt here, so any rows loaded by loadCategories are
        // dropped.
        launch(mViewLifecycleOwner, {
            // 1) 清空旧分类
            categories.clear()


            // Each row below is inserted at index 0, so the row inserted last ends up first.
            var mostViewedListFinal: MutableList<Channel>?
            // 2) 按登录状态分支
            if (!isLogin()) {
                // A logged-out user gets only the most-viewed row.
                val result = requestMostViewed()
                if (result is ApiResult.Success) {
                    val data = result.data
                    mostViewedListFinal = data?.toMutableList()

                    // An entry built from 1003 and "all" is placed at index 0. When the answer is
                    // empty it is the only entry, so any successful request still produces the
                    // row.
                    if (mostViewedListFinal.isNullOrEmpty()) {
                        mostViewedListFinal = mutableListOf<Channel>(
                            Channel("", 1003, "all", null, null, null)
                        )
                    } else {
                        mostViewedListFinal.add(
                            0, Channel("", 1003, "all", null, null, null)
                        )
                    }
                } else if (result is ApiResult.Failure) {
                    // On failure no most-viewed row is added and the message is shown.
                    mostViewedListFinal = null
                    toastStr.postValue(result.exception.msg)
                } else {
                    mostViewedListFinal = null
                }

                if (!mostViewedListFinal.isNullOrEmpty()) {
                    categories.add(
                        0,
                        LiveTvCategory(
                            mostViewedListFinal,
                            1003L,
                            context.getString(R.string.live_tv_most_viewed),
                            false,
                            null,
                            null
                        )
                    )
                }

            } else {
                // The follow, history and most-viewed requests run one after another, and each is
                // awaited before the next starts.
                val attentionResult = requestAttentionChannels()
                var attentionListFinal: MutableList<Channel>?
                if (attentionResult is ApiResult.Success) {
                    attentionListFinal = attentionResult.data
                } else if (attentionResult is ApiResult.Failure) {
                    attentionListFinal = null
                    toastStr.postValue(attentionResult.exception.msg)
                } else {
                    attentionListFinal = null
                }

                // A null, failed or empty answer adds no follow row.
                if (!attentionListFinal.isNullOrEmpty()) {
                    categories.add(
                        0,
                        LiveTvCategory(
                            attentionListFinal,
                            1002L,
                            context.getString(R.string.live_tv_attention_title),
                            false,
                            null,
                            null
                        )
                    )
                }

                // History is inserted at 0 after the follow row, so it ends up in front of it.
                val historyResult = requestWatchHistory()
                var historyListFinal: MutableList<Channel>?
                if (historyResult is ApiResult.Success) {
                    historyListFinal = historyResult.data
                } else if (historyResult is ApiResult.Failure) {
                    historyListFinal = null
                    toastStr.postValue(historyResult.exception.msg)
                } else {
                    historyListFinal = null
                }

                if (!historyListFinal.isNullOrEmpty()) {
                    categories.add(
                        0,
                        LiveTvCategory(
                            historyListFinal,
                            1001L,
                            context.getString(R.string.live_tv_history_title),
                            false,
                            null,
                            null
                        )
                    )
                }

                // A cache is replaced only on Success with non-null data. A failure keeps the
                // previous cache, and a successful empty list clears it.
                if (attentionListFinal != null) {
                    attentionChannels.clear()
                    attentionChannels.addAll(attentionListFinal)
                }

                if (historyListFinal != null) {
                    historyChannels.clear()
                    historyChannels.addAll(historyListFinal)
                }

                // With all three rows present the order is most-viewed at 0, history at 1 and
                // follow at 2. Without history, follow sits at 1, which is where
                // updateAttentionState and toggleFollow look first.
                val mostViewedResult = requestMostViewed()

                var mostViewedListFinal2: MutableList<Channel>?
                if (mostViewedResult is ApiResult.Success) {
                    val data = mostViewedResult.data
                    mostViewedListFinal2 = data?.toMutableList()

                    if (mostViewedListFinal2.isNullOrEmpty()) {
                        mostViewedListFinal2 = mutableListOf<Channel>(
                            Channel("", 1003L, "all", null, null, null)
                        )
                    } else {
                        mostViewedListFinal2.add(
                            0, Channel("", 1003L, "all", null, null, null)
                        )
                    }
                } else if (mostViewedResult is ApiResult.Failure) {
                    mostViewedListFinal2 = null
                    toastStr.postValue(mostViewedResult.exception.msg)
                } else {
                    mostViewedListFinal2 = null
                }

                if (!mostViewedListFinal2.isNullOrEmpty()) {
                    categories.add(
                        0,
                        LiveTvCategory(
                            mostViewedListFinal2,
                            1003L,
                            context.getString(R.string.live_tv_most_viewed),
                            false,
                            null,
                            null
                        )
                    )
                }
            }

            // 3) 刷新状态
            if (categories.isNotEmpty()) {
                // Posts the categories object itself, not a copy, so later edits to categories
                // change the posted list too.
                stateMap["STATE_REFRESH"] = true
                categoryLiveData.postValue(categories)
            } else {
                // An empty result reports a failed refresh even when no request failed.
                stateMap["STATE_REFRESH"] = false
            }

        }, error = { e ->
            toastStr.postValue(e.msg)
            stateMap["STATE_REFRESH"] = false
        }, complete = {
            loadingGuard.set(false)
            stateLiveData.postValue(stateMap)
        })
    }

    /**
     * 拉取分类列表（通过服务 API 分页）
     */
    fun loadCategories(context: Context, languageId: Long) {
        // Uses the same guard as loadHome, so neither loader can start while the other is running.
        if (loadingGuard.get()) return
        loadingGuard.set(true)

        val stateMap = hashMapOf<String, Boolean>()
        launch(mViewLifecycleOwner, {

            // Reads the page and pageSize fields at launch time, so callers set page and
            // refreshing before calling.
            val query = hashMapOf<String, String>(
                "clientType" to "6",
                "languageId" to languageId.toString(),
                "packageName" to AccountPrefs.getPackageName(context),
                "page" to page.toString(),
                "size" to pageSize.toString(),
                "mode" to User.userPrivacyLockStatus.toString()
            )
            // The rating parameter is added only when the user has a rating.
            User.userPrivacyRating?.let { query["rating"] = it.toInt().toString() }
            val result = apiService.getLiveTvCategory(query)
            if (result is ApiResult.Success) {
                val bean = result.data
                // Missing or empty rows leave categories untouched.
                if (!bean?.rows.isNullOrEmpty()) {
                    // rows was just checked to be non-empty, so bean cannot be null here.
                    val list = bean!!.rows as MutableList<LiveTvCategory>
                    // A refresh replaces the whole list with this page's rows before any user rows
                    // are added.
                    if (refreshing) {
                        categories.clear()
                        categories.addAll(list)
                        // User rows are added only when no language is selected and the user is
                        // logged in. Failed requests here add nothing and show no message, unlike
                        // loadHome.
                        if (languageId == 0L) {
                            Logger.log("mViewLifecycleOwner=====getLiveTVCategory===")
                            if (isLogin()) {
                                var attentionListFinal: MutableList<Channel>? = null
                                val attentionResult = requestAttentionChannels()
                                if (attentionResult is ApiResult.Success) {
                                    attentionListFinal = attentionResult.data
                                }

                                if (!attentionListFinal.isNullOrEmpty()) {
                                    categories.add(
                                        0,
                                        LiveTvCategory(
                                            attentionListFinal,
                                            1002L,
                                            context.getString(R.string.live_tv_attention_title),
                                            false,
                                            null,
                                            null
                                        )
                                    )

                                }
                                var historyListFinal: MutableList<Channel>? = null
                                val historyResult = requestWatchHistory()
                                if (historyResult is ApiResult.Success) {
                                    historyListFinal = historyResult.data

                                }

                                if (!historyListFinal.isNullOrEmpty()) {
                                    categories.add(
                                        0,
                                        LiveTvCategory(
                                            historyListFinal,
                                            1001L,
                                            context.getString(R.string.live_tv_history_title),
                                            false,
                                            null,
                                            null
                                        )
                                    )
                                }

                                // As in loadHome, a cache is replaced only when its request
                                // succeeded with non-null data.
                                if (attentionListFinal != null) {
                                    attentionChannels.clear()
                                    attentionChannels.addAll(attentionListFinal)
                                }
                                if (historyListFinal != null) {
                                    historyChannels.clear()
                                    historyChannels.addAll(historyListFinal)
                                }
                                // Most-viewed is inserted last at index 0, giving most-viewed,
                                // history, follow and then the server rows. No "all" entry is
                                // prepended, and an empty answer adds no row.
                                val mostViewedResult = requestMostViewed()
                                var mostViewedListFinal: MutableList<Channel>? = null
                                if (mostViewedResult is ApiResult.Success) {
                                    mostViewedListFinal = mostViewedResult.data
                                }

                                if (!mostViewedListFinal.isNullOrEmpty()) {
                                    categories.add(
                                        0,
                                        LiveTvCategory(
                                            mostViewedListFinal,
                                            1003L,
                                            context.getString(R.string.live_tv_most_viewed),
                                            false,
                                            null,
                                            null
                                        )
                                    )
                                }
                            }

                        }
                        // Posts the same categories object on every refresh, whether or not user
                        // rows were added.
                        categoryLiveData.postValue(categories)
                    } else {
                        // An extra page is appended to categories and posted on its own through
                        // appendedCategories.
                        categories.addAll(list)
                        appendedCategories.postValue(list)
                    }
                } else {
                    // 无数据时回退加载更多前的页码
                    if (!refreshing) page--
                }
                // A Success counts as done even when the page was empty.
                if (refreshing) stateMap["STATE_REFRESH"] = true else stateMap["STATE_MORE"] = true
                // noMorePages is true when no pages remain. With pages = 3: page = 3 gives true and
                // page = 2 gives false. A missing bean counts as 0 <= 0, which is true.
                noMorePages.postValue((bean?.pages ?: 0) <= (bean?.page ?: 0))
            } else if (result is ApiResult.Failure) {
                // A failed extra page steps page back so the next loadMore asks for the same page
                // again.
                toastStr.postValue(result.exception.msg)
                if (!refreshing) {
                    page--
                    stateMap["STATE_MORE"] = false
                } else {
                    stateMap["STATE_REFRESH"] = false
                }
            }
        }, error = { e ->
            toastStr.postValue(e.msg)
            if (!refreshing) {
                // A thrown error is handled like a Failure result, including stepping page back
                // for an extra page.
                page--
                stateMap["STATE_MORE"] = false
            } else {
                stateMap["STATE_REFRESH"] = false
            }
        }, complete = {
            loadingGuard.set(false)
            stateLiveData.postValue(stateMap)
        })
    }

    // 关注列表
    suspend fun requestAttentionChannels(): ApiResult<MutableList<Channel>?>? {
        // Uses the application context, so it needs no caller context. It sends channel, package
        // name and privacy lock mode.
        return apiService.getAttentionList(
            LiveTvAttentionBody(
                channel = AccountPrefs.getChannel(DqApplication.getAppContext()),
                packageName = AccountPrefs.getPackageName(DqApplication.getAppContext()),
                mode = User.userPrivacyLockStatus
            )
        )
    }

    // 最多观看
    suspend fun requestMostViewed(): ApiResult<MutableList<Channel>?>? {
        // Sends the same fields as the category query apart from page, size and languageId, plus
        // channel.
        val params = hashMapOf<String, String>()
        params["channel"] = AccountPrefs.getChannel(DqApplication.getAppContext())
        params["mode"] = User.userPrivacyLockStatus.toString()
        params["clientType"] = "6"
        params["packageName"] = AccountPrefs.getPackageName(DqApplication.getAppContext())

        // As in the category query, rating is sent only when the user has one.
        User.userPrivacyRating?.let {
            params["rating"] = it.toInt().toString()
        }
        return apiService.getMostViewed(params)
    }

    // 观看历史
    suspend fun requestWatchHistory(): ApiResult<MutableList<Channel>?>? {
        // The arguments are positional: channel, package name, then lock mode.
        return apiService.getWatchHistory(
            LiveTvWatchHistoryBody(
                AccountPrefs.getChannel(DqApplication.getAppContext()),
                AccountPrefs.getPackageName(DqApplication.getAppContext()),
                User.userPrivacyLockStatus
            )
        )
    }

    // 长按关注/取关
    fun updateAttentionState(categoryId: Long, item: Channel) {
        // Logged-out users and channels without an id are ignored.
        if (!isLogin() || item.id == null) return
        launch(mViewLifecycleOwner, {
            // Asks the server for this channel's current follow state before changing anything.
            val result = apiService.getAttentionState(
                LiveTvAttentionQueryBody(
                    channel = AccountPrefs.getChannel(DqApplication.getAppContext()),
                    attentionDel = item.id!!
                )
            )

            if (result is ApiResult.Success) {
                result.data?.let {
                    // following takes the server's answer. A Success with null data does nothing.
                    following = it
                    if (following) {
                        // When the server reports the channel as followed, toggleFollow flips
                        // following to false and sends that. Otherwise the channel is only removed
                        // from the local row.
                        toggleFollow(categoryId,item)
                    } else {
                        // The follow row is looked for at index 1, where it sits without a history
                        // row, and then at index 2, where it sits after history.
                        if (categories[1].id == 1002L) {
                            val remainingChannels = categories[1].channels?.toMutableList()
                            Logger.log("onLongClick====followLiveData==2222====${remainingChannels?.size}")
                            // The channel is removed from a copy that is then assigned back, with
                            // Channel's equals used to find the entry.
                            remainingChannels?.remove(item)
                            categories[1].channels = remainingChannels
                            Logger.log("onLongClick====followLiveData==333====${categories[1].channels?.size}")
                            if (categories[1].channels.isNullOrEmpty()) {
                                attentionEmpty = true
                                // When the row becomes empty it is removed, so later rows shift up
                                // by one.
                                categories.removeAt(1)

                            } else {
                                attentionEmpty = false
                            }
                            // The row's index is posted whether or not the row was removed, so the
                            // observer has to check the row itself.
                            removedPosition.postValue(1)
                        } else if (categories[2].id == 1002L) {
                            val remainingChannels = categories[2].channels?.toMutableList()
                            Logger.log("onLongClick====followLiveData==2222====${remainingChannels?.size}")
                            remainingChannels?.remove(item)
                            categories[2].channels = remainingChannels
                            Logger.log("onLongClick====followLiveData==333====${categories[2].channels?.size}")
                            if (categories[2].channels.isNullOrEmpty()) {
                                attentionEmpty = true
                                categories.removeAt(2)

                            } else {
                                attentionEmpty = false
                            }

                            removedPosition.postValue(2)
                        }

                    }
                }

            }
        }, error = {}, complete = {}, false, false)
    }

    fun toggleFollow(categoryId: Long, item: Channel) {
        // A null id becomes 0 and returns without a request.
        val channelId = item.id ?: 0L
        if (channelId == 0L) return
        // following is flipped before the request, and the flipped value is the status sent. For
        // example, true is sent as false.
        following = !following
        launch(mViewLifecycleOwner, {
            val result = apiService.setAttentionState(
                LiveTvAttentionStateBody(
                    channel = AccountPrefs.getChannel(DqApplication.getAppContext()),
                    targetId = channelId,
                    status = following
                )
            )
            // Only a Success edits the row, using the same lookup at index 1 and then 2. The
            // channel is removed whichever status was sent.
            if (result is ApiResult.Success) {
                if (categories[1].id == 1002L) {
                    val remainingChannels = categories[1].channels?.toMutableList()
                    Logger.log("onLongClick====followLiveData==2222====${remainingChannels?.size}")
                    remainingChannels?.remove(item)
                    categories[1].channels = remainingChannels
                    Logger.log("onLongClick====followLiveData==333====${categories[1].channels?.size}")
                    if (categories[1].channels.isNullOrEmpty()) {
                        attentionEmpty = true
                        categories.removeAt(1)

                    } else {
                        attentionEmpty = false
                    }
                    removedPosition.postValue(1)
                } else if (categories[2].id == 1002L) {
                    val remainingChannels = categories[2].channels?.toMutableList()
                    Logger.log("onLongClick====followLiveData==2222====${remainingChannels?.size}")
                    remainingChannels?.remove(item)
                    categories[2].channels = remainingChannels
                    Logger.log("onLongClick====followLiveData==333====${categories[2].channels?.size}")
                    if (categories[2].channels.isNullOrEmpty()) {
                        attentionEmpty = true
                        categories.removeAt(2)

                    } else {
                        attentionEmpty = false
                    }

                    removedPosition.postValue(2)
                }

            }
        }, error = {}, complete = {}, false)
    }


    // ---------------------------
    // Merge + Refresh history/attention（增量刷新）
    // ---------------------------
    fun refreshUserRecords(context: Context) {
        // Needs rows already loaded and a logged-in user. Otherwise it only logs and returns.
        if (categories.isEmpty()) {
            Logger.log("LiveTvFragment====updateUserRecode===111");
            return
        }
        if (!isLogin()) {
            Logger.log("LiveTvFragment====updateUserRecode===222");
            return
        }
        Logger.log("LiveTvFragment====updateUserRecode===333");

        launch(mViewLifecycleOwner, {
            var hasAttention = false
            var hasHistory = false

            // Records which user rows exist before the requests. Their presence decides the
            // positions used below.
            categories.forEach { category ->
                if (category.id == 1002L) {
                    hasAttention = true
                } else if (category.id == 1001L) {
                    hasHistory = true
                }
            }

            // 依次拉取关注与观看历史
            val attentionResult = requestAttentionChannels()
            // Requested after the follow list, each awaited in turn.
            val historyResult = requestWatchHistory()

            // A failed request gives a copy of the cached list, so its row stays as it is. A
            // successful answer without data is treated like an empty list: against a non-empty
            // cache it counts as a change, clears the cache and removes the row.
            val newAttentionList = if (attentionResult is ApiResult.Success) attentionResult.data else attentionChannels.toMutableList()
            val newHistoryList = if (historyResult is ApiResult.Success) historyResult.data else historyChannels.toMutableList()

            // 按内容比较，新旧两边都为空时视为相同
            val attentionSame = (attentionChannels == newAttentionList) ||
                    (newAttentionList.isNullOrEmpty() && attentionChannels.isEmpty())
            // Example: cache [A, B] and fresh [A, B] are equal; cache [A] and fresh [B] differ; an
            // empty cache and a null answer count as equal.
            val historySame = (historyChannels == newHistoryList) ||
                    (newHistoryList.isNullOrEmpty() && historyChannels.isEmpty())
            // Taken from the fresh answer before the caches are replaced, and used to decide
            // whether the follow row is removed.
            val emptyAttentionListLocal = newAttentionList.isNullOrEmpty()

            Logger.log("updateUserRecode===attentionEq===${attentionSame}===historyEq===${historySame}")

            // === 情况1：数据和服务端不一致 → 更新本地缓存并同步到 UI ===
            if (!attentionSame || !historySame) {

                // Both caches are replaced whenever either list changed, even when only the other
                // one differs.
                attentionChannels.clear()
                if (!newAttentionList.isNullOrEmpty()) {
                    attentionChannels.addAll(newAttentionList)
                }
                historyChannels.clear()
                if (!newHistoryList.isNullOrEmpty()) {
                    historyChannels.addAll(newHistoryList)
                }

                // Set when a row is removed, because that shifts positions and calls for posting
                // the whole list.
                var needRemoveCategory = false

                // Without a history row, the follow row, if present, is at index 1.
                if (!hasHistory) {
                    if (categories.getOrNull(1)?.id == 1002L) {
                        if (emptyAttentionListLocal) {
                            categories.removeAt(1)
                            needRemoveCategory = true
                        } else {
                            categories[1].channels = newAttentionList
                        }
                    } else {
                        if (!newAttentionList.isNullOrEmpty()) {
                            categories.add(
                                1, LiveTvCategory(
                                    newAttentionList,
                                    1002L,
                                    context.getString(R.string.live_tv_attention_title),
                                    false,
                                    null,
                                    null
                                )
                            )
                        }
                    }

                    // History is inserted at 1 after the follow handling, pushing follow to 2.
                    // This matches the order loadHome builds.
                    if (!newHistoryList.isNullOrEmpty()) {
                        categories.add(
                            1, LiveTvCategory(
                                newHistoryList,
                                1001L,
                                context.getString(R.string.live_tv_history_title),
                                false,
                                null,
                                null
                            )
                        )
                    }

                } else {
                    // With history at 1, the follow row, if present, is at 2. It is handled before
                    // history, so removing index 2 first keeps index 1 pointing at history.
                    if (hasAttention) {
                        if (emptyAttentionListLocal) {
                            categories.removeAt(2)
                            needRemoveCategory = true
                        } else {
                            categories[2].channels = newAttentionList
                        }
                    } else {
                        if (!newAttentionList.isNullOrEmpty()) {
                            categories.add(
                                2, LiveTvCategory(
                                    newAttentionList,
                                    1002L,
                                    context.getString(R.string.live_tv_attention_title),
                                    false,
                                    null,
                                    null
                                )
                            )
                        }
                    }

                    // An empty fresh history list removes the history row, and any follow row
                    // moves up to index 1.
                    if (!newHistoryList.isNullOrEmpty()) {
                        categories[1].channels = newHistoryList
                    } else {
                        categories.removeAt(1)
                        needRemoveCategory = true
                    }
                }

                // UI 更新
                if (hasAttention && hasHistory) {
                    // With both rows present and none removed, the channels were replaced inside
                    // the existing row objects, so refreshDone is enough.
                    if (needRemoveCategory) {
                        Logger.log("LiveTvFragment====updateUserRecode===444");

                        categoryLiveData.postValue(categories)
                    } else {
                        Logger.log("LiveTvFragment====updateUserRecode===666");
                        refreshDone.postValue(true)
                    }
                } else {
                    Logger.log("LiveTvFragment====updateUserRecode===555");

                    // Whenever a user row was missing beforehand, the whole list is posted, even
                    // if nothing was inserted.
                    categoryLiveData.postValue(categories)
                }
            }
        }, error = {}, complete = {}, false, false)
    }


}
