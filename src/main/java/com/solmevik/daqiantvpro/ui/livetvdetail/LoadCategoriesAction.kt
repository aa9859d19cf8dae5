/*
 * Loads one page of live TV categories and merges it into a LiveTvDetailViewModel, which holds the
 * shared paging and selection state (page, pageSize, refreshing, categories, channelId, parentId).
 * Query parameters come from the language, the stored package name, the paging fields and the User
 * privacy settings, and are sent through model.liveTvApi.getLiveTvCategory. Only a refresh that
 * returns rows changes the category list. It replaces the list, may select a first channel,
 * prepends extra categories for language 0, then calls initCurrentData. The outcome is reported
 * through stateMap, model.page and model.toastStr.
 */
package com.solmevik.daqiantvpro.ui.livetvdetail

import android.content.Context
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory
import util.AccountPrefs
import util.Logger
import network.ApiResult

/**
 * Sets stateMap STATE_REFRESH or STATE_MORE to true on success and false on failure, depending on
 * model.refreshing.
 */
suspend fun LoadCategoriesAction(
    languageId: Long,
    context: Context,
    model: LiveTvDetailViewModel,
    stateMap: HashMap<String, Boolean>
) {
    val params =
        HashMap<String, String>().apply {
            put("clientType", "6")
            put("languageId", languageId.toString())
            put("packageName", AccountPrefs.getPackageName(context))
            put("page", model.page.toString())
            put("size", model.pageSize.toString())
            put("mode", User.userPrivacyLockStatus.toString())
            // Rating is sent only when it is set, truncated to an integer; a null rating leaves
            // the key out entirely.
            User.userPrivacyRating?.let { put("rating", it.toInt().toString()) }
        }
    when (val categoryResponse =
        model.liveTvApi.getLiveTvCategory(params)) {
        is ApiResult.Success -> {
            val rows = categoryResponse.data?.rows
            if (!rows.isNullOrEmpty()) {
                if (model.refreshing) {
                    model.categories.clear()
                    model.categories.addAll(rows)
                    // This runs before any extra categories are prepended, so categories[0] here
                    // is the first server row. Its first channel is then loaded and its favourite
                    // state fetched, and a null channel id becomes 0.
                    if (model.channelId == 1003L && model.categories.isNotEmpty()) {
                        val channel = model.categories[0].channels?.firstOrNull()
                        model.parentId = model.categories[0].id
                        if (channel != null) {
                            model.channelId = channel.id ?: 0
                            model.loadChannelDetail(context, model.channelId)
                            model.loadFavoriteState()
                        }
                        Logger.info("initCurrentData===444==channelId=====${model.channelId}===parentId==${model.parentId}")
                    }
                    if (languageId == 0L) {
                        Logger.info("mViewLifecycleOwner=====getLiveTVCategory===")
                        // Logged-in users get attention, history and most-viewed categories; other
                        // users get only most-viewed.
                        if (model.isLogin()) {
                            val attentionResult = model.loadAttentionList()
                            val attentionRows = if (attentionResult is ApiResult.Success) {
                                attentionResult.data
                            } else {
                                null
                            }
                            // Each extra category is inserted at index 0, so the last one added
                            // ends up first: the final order is 1003, 1001, 1002, then the server
                            // rows. A failed or empty fetch simply skips that category.
                            if (attentionRows.isNullOrEmpty().not()) {
                                model.categories.add(
                                    0, LiveTvCategory(
                                        attentionRows!!, 1002, context.getString(R.string.live_tv_attention_title), false, null, null
                                    )
                                )
                            }
                            val historyResult = model.loadWatchHistory()
                            val historyRows = if (historyResult is ApiResult.Success) {
                                historyResult.data
                            } else {
                                null
                            }
                            if (historyRows.isNullOrEmpty().not()) {
                                model.categories.add(
                                    0, LiveTvCategory(
                                        historyRows!!, 1001, context.getString(R.string.live_tv_history_title), false, null, null
                                    )
                                )
                            }
                            val mostViewedResult = model.fetchMostViewed()
                            val mostViewedRows = if (mostViewedResult is ApiResult.Success) {
                                mostViewedResult.data
                            } else {
                                null
                            }
                            if (mostViewedRows.isNullOrEmpty().not()) {
                                model.categories.add(
                                    0, LiveTvCategory(
                                        mostViewedRows!!, 1003, context.getString(R.string.live_tv_most_viewed), false, null, null
                                    )
                                )
                            }

                        } else {
                            val mostViewedResult = model.fetchMostViewed()
                            val mostViewedRows = if (mostViewedResult is ApiResult.Success) {
                                mostViewedResult.data
                            } else {
                                null
                            }
                            if (mostViewedRows.isNullOrEmpty().not()) {
                                model.categories.add(
                                    0, LiveTvCategory(
                                        mostViewedRows!!, 1003,
                                        context.getString(R.string.live_tv_most_viewed), false, null, null
                                    )
                                )
                            }
                      }
                    }
                    // Runs after all prepends so it sees the complete list; it is not reached on a
                    // load-more or on an empty refresh.
                    model.initCurrentData()

                }

            }

            // An empty load-more page lowers model.page by one, so an empty page 3 leaves page at
            // 2. Rows returned on a load-more are not added to categories by this function.
            if (rows.isNullOrEmpty()) {
                if (!model.refreshing) {
                    model.page -= 1
                }
            }

            // Success is reported even when the page came back empty; which flag is set depends
            // only on refreshing.
            if (model.refreshing) {
                stateMap["STATE_REFRESH"] = true
            } else {
                stateMap["STATE_MORE"] = true
            }
        }

        is ApiResult.Failure -> {
            // On failure the server message is posted as a toast, and a load-more also lowers
            // model.page by one, as for an empty page.
            model.toastStr.postValue(categoryResponse.exception.msg)
            if (!model.refreshing) {
                model.page -= 1
                stateMap["STATE_MORE"] = false
            } else {
                stateMap["STATE_REFRESH"] = false
            }

        }
    }
}
