/*
 * Fetches the list of day strings for the schedule, sending today's date with the request, and
 * keeps them in items. mViewLifecycleOwner must be set before loadItems runs. A non-empty result
 * replaces items and posts it to itemsLiveData, while an empty or null result only clears items.
 * loadedLiveData receives items from the last callback passed to launch.
 */
package com.solmevik.daqiantvpro.ui.football

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.app.DqApplication
import common.AccountPrefs
import date.DateUtils
import net.ApiResult

class FootBallViewModel : BaseViewModel() {
    lateinit var mViewLifecycleOwner: LifecycleOwner

    private val api by lazy {
        ScheduleApi()
    }
    var items = mutableListOf<String>()
    var itemsLiveData: MutableLiveData<List<String>> = MutableLiveData()

    var loadedLiveData = MutableLiveData<List<String>>()

    fun loadItems() {
        launch(mViewLifecycleOwner, {
            val args = hashMapOf<String, String>()
            val channel = AccountPrefs.getChannel(DqApplication.context)
            args["channel"] = channel
            args["clientType"] = "6"
            args["day"] = DateUtils.today().toString()
            when (val rs = api.fetchDays(args)) {
                is ApiResult.Success -> {
                    if (!rs.data.isNullOrEmpty()) {
                        items.clear()
                        items.addAll(rs.data!!)
                        itemsLiveData.postValue(items)
                    } else {
                        // Nothing is posted to itemsLiveData here, so its observers keep the
                        // previous list while loadedLiveData gets the empty one.
                        items.clear()
                    }
                }
                is ApiResult.Failure -> {
                    toastStr.postValue(rs.exception.msg)
                }
            }
        }, {
            toastCenterStr.postValue(it.msg)
        }, {
            loadedLiveData.postValue(items)
        })
    }
}
