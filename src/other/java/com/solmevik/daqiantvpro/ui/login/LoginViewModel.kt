/*
 * Runs a TV QR-code login. It reads a login page base path from a remote config list, requests a
 * login token, builds the QR URL from the two, and then polls the login status every ten seconds
 * until the server reports success. Results reach the UI through the LiveData fields and the base
 * class's toast stream. Two CountDownTimers share state here: the poll timer calls pollLoginStatus
 * when it finishes, and the QR timer counts down the token's lifetime. fetchConfig has to store
 * the base path in AppInitializer before requestLoginToken can build a URL.
 */
package com.solmevik.daqiantvpro.ui.login

import utils.AccountPrefs
import utils.AppInfo
import utils.Logger
import android.content.Context
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.utils.LiveDataBus
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.request.TvLoginMsgBody
import com.solmevik.daqiantvpro.bean.request.TvLoginTokenBody
import api.ConfigApi
import urls.UrlParamBuilder
import network.ApiResult
import manager.FcmTokenManager
import manager.UserManager
import config.AppInitializer
import session.SessionManager
import analytics.AnalyticsReporter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginViewModel : BaseViewModel() {
    private val authRepository by lazy {
        LoginRepository()
    }
    private val userRepository by lazy {
        ConfigApi()
    }
    /**
     * Default QR lifetime in milliseconds, which requestLoginToken replaces with expiredSeconds *
     * 1000 (120 seconds gives 120000). Only a newly built qrCodeTimer picks up the new value,
     * because startQrCodeTimer reuses an existing timer.
     */
    var qrCodeDurationMs = 121000L
    /**
     * Set true on every tick and false on finish or stop, so startQrCodeTimer ignores calls while
     * a countdown is running.
     */
    var qrCodeActive = false

    /**
     * Nulling the reference makes the next startPollTimer build a fresh timer.
     */
    fun cancelPollTimer() {
        pollTimer?.cancel()
        pollTimer = null
    }

    /**
     * Nulling the timer makes the next startQrCodeTimer create one with the current
     * qrCodeDurationMs.
     */
    fun stopQrCodeTimer() {
        Logger.debug("qrCodeStartTime====${qrCodeActive}====2222")
        qrCodeTimer?.cancel()
        qrCodeTimer = null
        qrCodeActive = false
    }
    var pollTimer: CountDownTimer? = null
    var qrCodeTimer: CountDownTimer? = null
    var loginToken: String? = null
    var countdownSeconds = MutableLiveData<Long>()
    var configReady = MutableLiveData<Boolean>()
    var loginUrl = MutableLiveData<String>()
    var loginState = MutableLiveData<Int>()
    /**
     * Blocks overlapping status polls; it is set before the request and cleared in the third block
     * passed to launch.
     */
    var qrRefreshing: AtomicBoolean = AtomicBoolean(false)
    val loginSuccess = MutableLiveData<Boolean>()
    var qrStatus = MutableLiveData<Int>()
    var downloadUrl = MutableLiveData<String>()
    /**
     * Blocks repeat download-URL requests while set.
     */
    var codeRequesting: AtomicBoolean = AtomicBoolean(false)
    /**
     * Requests page 1 of up to 30 entries in the tv_config group. Only the entry keyed
     * login_tv_path is stored, and configReady is posted only when it is present. Failure posts
     * loginState 1 from both the Failure branch and the error block.
     */
    fun fetchConfig() {
        launch(
            {
                val options = hashMapOf<String, String>()
                options["group"] = "tv_config"
                options["page"] = "1"
                options["size"] = "30"
                when (val resp = userRepository.getConfigList(options)) {
                    is ApiResult.Success -> {
                        resp.data?.rows?.forEach { item ->
                            if (item.key == KEY_LOGIN_URL) {
                                AppInitializer.setLoginTvPath(item)
                                configReady.postValue(true)
                            }
                        }
                    }

                    is ApiResult.Failure -> {
                        Logger.error("ResState.===${resp.exception}")
                        toastStr.postValue(resp.exception.msg)
                        loginState.postValue(1)
                    }
                }

            },
            {
                loginState.postValue(1)
            },
            {}
        )
    }

    /**
     * Returns at once when there is no token or a poll is already in flight. Status 30 logs the
     * user in. Status 20 stops the QR countdown and posts qrStatus 0. Status 40 or 50 stops it and
     * requests a new token. Any other status only leads to the next poll being scheduled.
     */
    fun pollLoginStatus(context: Context) {
        val token = loginToken
        if (token.isNullOrEmpty()) return
        if (qrRefreshing.get()) return
        qrRefreshing.set(true)
        var loginSucceeded = false

        launch(
            {
                val msgBody = TvLoginMsgBody(
                    oaid = AppInfo.getOaid(context),
                    loginToken = loginToken!!
                )
                when (val resp = authRepository.fetchLoginStatus(msgBody)) {
                    is ApiResult.Success -> {
                        val message = resp.data
                        Logger.debug("loginstatus===${message?.status}===token===${loginToken}")
                        val status = message?.status

                        if (status == 30) {
                            loginSucceeded = true
                            val userInfo = message!!.tvUserVo
                            // Falls back to platform 10 when the server sends no loginType.
                            userInfo?.loginPlatform = message.loginType ?: 10
                            UserManager.saveUser(userInfo)
                            SessionManager.getInstance().onLoginSuccess()
                            AnalyticsReporter.setUserId(userInfo?.uid)
                            // Broadcasts login_success with value 1 on the app-wide bus, so
                            // screens other than this one can react.
                            LiveDataBus.getInstance()
                                .with("login_success", Int::class.java)
                                .postValue(
                                    1
                                )
                            loginSuccess.postValue(true)

                        }
                        if (status == 20) {
                            stopQrCodeTimer()
                            qrStatus.postValue(0)
                        } else if (status == 40 || status == 50) {
                            stopQrCodeTimer()
                            requestLoginToken(context)
                        }
                    }

                    is ApiResult.Failure -> {
                        Logger.error("ResState.===${resp.exception}")
                        toastStr.postValue(resp.exception.msg)
                    }
                }

            },
            {},
            {
                qrRefreshing.set(false)
                // Schedule the next poll unless the login has succeeded
                if (loginSucceeded) return@launch
                // CountDownTimer posts to a Handler on the thread that creates it, so the poll
                // timer is rebuilt on the main thread instead of the coroutine's thread.
                withContext(Dispatchers.Main) {
                    cancelPollTimer()
                    startPollTimer()
                }
            },
            false
        )
    }

    /**
     * Sends the device and attribution identifiers to obtain a fresh login token. Failure posts
     * loginState 2.
     */
    fun requestLoginToken(context: Context) {
        launch(
            {
                val tokenBody = TvLoginTokenBody(
                    oaid = AppInfo.getOaid(context),
                    appFcmToken = FcmTokenManager.getFcmToken(),
                    googleAdvertisingId = AccountPrefs.getGoogleAdvertisingId(context),
                    adjustId = AccountPrefs.getAdjustId(context),
                    appsFlyerUid = AccountPrefs.getAppsFlyerUid(context),
                    adId = AccountPrefs.getAdId(context),
                    deviceBrand = AppInfo.getDeviceBrand(context),
                    appVersion = AppInfo.getAppVersion(),
                    channel = AppInfo.getChannel()
                )
                when (val resp = authRepository.fetchLoginToken(tokenBody)) {
                    is ApiResult.Success -> {
                        // A missing body or empty token ends the call without posting loginUrl or
                        // any state.
                        val data = resp.data ?: return@launch
                        if (data.loginToken.isNullOrEmpty()) return@launch
                        // Depends on fetchConfig having already stored the base path.
                        val base = AppInitializer.getLoginTvPath()
                        loginToken = data.loginToken
                        data.expiredSeconds?.let { second ->
                            qrCodeDurationMs = second * 1000L

                        }
                        val baseUrl = base?.value
                        // Query parameters are added in this order: castleTs=<token>, then
                        // castleDI=0, then openType=login. loginUrl is posted only when the first
                        // append returns a non-empty string.
                        val paramUrl = UrlParamBuilder.appendParam(baseUrl, "castleTs", data.loginToken!!)
                        if (paramUrl.isNotEmpty()) {
                            val builder = UrlParamBuilder
                            val inviteUrl = builder.appendParam(paramUrl, "castleDI", "0")
                            val loginUrlWithProp =
                                builder.appendParam(inviteUrl, "openType", "login")
                            loginUrl.postValue(loginUrlWithProp)
                        }
                    }

                    is ApiResult.Failure -> {
                        Logger.error("ResState.===${resp.exception}")
                        toastStr.postValue(resp.exception.msg)
                        loginState.postValue(2)
                    }
                }
            },
            {
                loginState.postValue(2)
            },
            {}
        )
    }

    /**
     * Posts the phone app download URL from the user info. Nothing is posted when that field is
     * null.
     */
    fun fetchDownloadUrl() {
        Logger.debug("code==${codeRequesting.get()}")

        if (codeRequesting.get()) return
        codeRequesting.set(true)
        launch(
            {
                when (val resp = userRepository.getUserInfo()) {
                    is ApiResult.Success -> {
                        resp.data?.phoneAppDownloadUrl?.let {
                            downloadUrl.postValue(it)
                        }
                    }

                    is ApiResult.Failure -> {
                        Logger.error("ResState.===${resp.exception}")
                        toastStr.postValue(resp.exception.msg)
                        // Clears the guard so a failed request can be retried.
                        codeRequesting.set(false)
                    }
                }

            },
            {
                codeRequesting.set(false)
            },
            {},
            isShowErrorMessage = false,
            isShowSuccessMessage = false
        )
    }

    /**
     * Restarts an existing timer rather than making a new one. Otherwise it builds a 10-second
     * one-shot timer that ignores ticks and polls with the application context when it finishes.
     * The poll then reschedules itself, which forms the polling loop.
     */
    fun startPollTimer() {
        if (pollTimer != null) {
            pollTimer?.start()
            return
        }
        pollTimer = object : CountDownTimer(pollIntervalMs, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                val context = DqApplication.getAppContext()
                pollLoginStatus(context)
            }
        }
        pollTimer?.start()
    }

    /**
     * Returns early when a countdown is active. It also restarts a stopped-but-kept timer without
     * applying a changed duration.
     */
    fun startQrCodeTimer() {

        Logger.debug("qrCodeStartTime====${qrCodeActive}====1111")
        if (qrCodeActive)
            return
        Logger.debug("qrCodeStartTime====${qrCodeActive}====${qrCodeTimer == null}===3333")


        if (qrCodeTimer != null) {
            qrCodeTimer?.start()
            return
        }


        qrCodeTimer = object : CountDownTimer(qrCodeDurationMs, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59999 ms remaining shows as 59.
                val second = millisUntilFinished / 1000

                Logger.debug("qrCodeStartTime====onTick==second===$second")
                qrCodeActive = true
                countdownSeconds.postValue(second)
            }

            override fun onFinish() {
                Logger.debug("qrCodeStartTime====onFinish")
                qrCodeActive = false
                // Posting 0 tells observers the QR code has expired.
                countdownSeconds.postValue(0)

            }
        }
        qrCodeTimer?.start()
    }

    companion object {
        /**
         * Config key matched in fetchConfig, and the 10-second delay between status polls.
         */
        private const val KEY_LOGIN_URL = "login_tv_path"
        private const val pollIntervalMs = 10_000L
    }
}
