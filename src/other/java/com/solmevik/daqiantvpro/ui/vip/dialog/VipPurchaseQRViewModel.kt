/*
 * Requests a refreshed VIP order token for the current sell item and runs a 121-second countdown,
 * publishing both through LiveData. requestRefreshToken needs sellInfo with a non-null id, and
 * sends orderId and payType as null while they still hold -1. startTimer and stopTimer share
 * countDownTimer and timerRunning. timerRunning becomes true on the first tick and false on
 * finish. stopTimer cancels and clears the timer, so the next startTimer builds a new one.
 */
package com.solmevik.daqiantvpro.ui.vip.dialog

import util.AccountPrefs
import util.AppInfo
import util.Logger
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.request.RefreshVipOrderTokenBodyBean
import com.solmevik.daqiantvpro.bean.respon.RefreshOrderTokenBean
import com.solmevik.daqiantvpro.bean.respon.VipSellInfo
import com.solmevik.daqiantvpro.ui.vip.VipRepository
import result.ApiResult

class VipPurchaseQRViewModel : BaseViewModel() {
    private val repository by lazy {
        VipRepository()
    }

    var sellInfo: VipSellInfo? = null
    var refreshOrderToken: RefreshOrderTokenBean? = null
    var countDownTimer: CountDownTimer? = null

    /**
     * 订单id, -1 表示未设置
     */
    var orderId: Long = -1

    /**
     * 支付类型, -1 表示未设置
     */
    var payType: Int = -1
    var timerRunning = false

    val refreshResult = MutableLiveData<RefreshOrderTokenBean>()

    var countdownSeconds = MutableLiveData<Long>()

    fun requestRefreshToken() {
        // Returns silently without a sell item id, because the request body later forces
        // sellInfo!!.id!!.
        if (sellInfo?.id == null) return
        launch({
            val result = repository.refreshVipOrderToken(
                RefreshVipOrderTokenBodyBean(
                    AccountPrefs.getToken(DqApplication.getContext())!!,
                    AccountPrefs.getAuth(DqApplication.getContext())!!,
                    6,
                    AppInfo.getPackageVersion(DqApplication.getContext()),
                    AppInfo.getVersionName(DqApplication.getContext()),
                    if (orderId == -1L) null else orderId,
                    AccountPrefs.getPackageName(DqApplication.getContext()),
                    sellInfo!!.id!!,
                    AccountPrefs.getDeviceToken(DqApplication.getContext()),
                    if (payType == -1) null else payType
                )
            )
            // A Success with null data changes nothing; an Error posts its message to toastStr
            // instead.
            if (result is ApiResult.Success) {
                val bean = result.data
                if (null != bean) {
                    refreshOrderToken = bean
                    refreshResult.postValue(bean)
                }
            } else if (result is ApiResult.Error) {
                toastStr.postValue(result.exception.msg)
            }
        }, {
            toastStr.postValue(it.msg)
        }, { })
    }

    fun startTimer() {
        Logger.log("qrCodeStartTime====${timerRunning}====1111")
        if (timerRunning) {
            return
        }
        Logger.log("qrCodeStartTime====${timerRunning}====${countDownTimer == null}===3333")
        // A timer that already exists is restarted from the full 121 seconds rather than
        // recreated.
        countDownTimer?.let {
            it.start()
            return
        }
        // Ticks every second; the floor division makes the first tick report 120, e.g. 120990 ms /
        // 1000 = 120.
        countDownTimer = object : CountDownTimer(121 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                Logger.log("qrCodeStartTime====onTick==second===$second")
                // This is set on the tick, not at start, so a second startTimer before the first
                // tick still passes the timerRunning check.
                timerRunning = true
                countdownSeconds.postValue(second)
            }

            override fun onFinish() {
                Logger.log("qrCodeStartTime====onFinish")
                timerRunning = false
                // Posts 0 so observers see the countdown reach zero.
                countdownSeconds.postValue(0)
            }
        }

        countDownTimer?.start()

    }

    fun stopTimer() {
        Logger.log("qrCodeStartTime====${timerRunning}====2222")
        countDownTimer?.cancel()
        countDownTimer = null
    }

}
