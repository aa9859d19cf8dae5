/*
 * Fetches the football schedule for one day through ScheduleApi and publishes it through LiveData.
 * Callers must set day and mViewLifecycleOwner before calling loadSchedules. A null day makes the
 * call do nothing, and the loading flag drops further calls until the last callback clears it. A
 * successful result replaces the shared schedules list only when it differs from it.
 * scheduleLiveData receives the list when the last callback runs.
 */
package com.solmevik.daqiantvpro.ui.football

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.respon.ScheduleBean
import common.AccountPrefs
import common.Logger
import net.ApiResult
import java.util.concurrent.atomic.AtomicBoolean

class FootBallItemViewModel : BaseViewModel() {
    /**
     * Being lateinit, reading this before it is assigned throws
     * UninitializedPropertyAccessException when the request is launched.
     */
    lateinit var mViewLifecycleOwner: LifecycleOwner
    var day: String? = null

    private val api by lazy {
        ScheduleApi()
    }

    /**
     * Both LiveData fields post this same list instance, so later clear and addAll calls change
     * what observers already hold.
     */
    var schedules = mutableListOf<ScheduleBean>()
    var updateLiveData = MutableLiveData<List<ScheduleBean>>()

    // Guards against starting a second request while one is still running
    var loading = AtomicBoolean(false)
    var scheduleLiveData = MutableLiveData<List<ScheduleBean>>()

    fun loadSchedules() {
        day?.let {
            if (loading.get()) {
                return
            }
            loading.set(true)
            launch(mViewLifecycleOwner, {
                val args = hashMapOf<String, String>()
                val channel = AccountPrefs.getChannel(DqApplication.context)
                args["channel"] = channel
                args["clientType"] = "6"
                args["day"] = day.toString()
                when (val rs = api.fetchSchedules(args)) {
                    is ApiResult.Success -> {
                        // The lists are compared by element equality, so an unchanged response
                        // leaves updateLiveData silent.
                        rs.data?.let { f ->
                            if (f == schedules) {
                                Logger.log("football===111")
                            } else {
                                Logger.log("football===222")
                                schedules.clear()
                                schedules.addAll(rs.data!!)
                                updateLiveData.postValue(schedules)
                            }
                        }
                    }
                    is ApiResult.Failure -> toastStr.postValue(rs.exception.msg)
                }
            }, {
                // Error code 5000 is only logged, and any other error shows a centered toast.
                if (it.code == 5000) {
                    Logger.log("mViewLifecycleOwner=====1111")
                } else {
                    toastCenterStr.postValue(it.msg)
                }
            }, {
                // Resetting the flag here lets the next loadSchedules call start a request.
                loading.set(false)
                scheduleLiveData.postValue(schedules)
            }, isShowDialog = false)
        }
    }
}
