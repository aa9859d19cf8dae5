/*
 * Runs the main screen's background server calls: the update check, the update-phone popup, the
 * user-profile refresh, the wool user config and group lookup, and the push-token upload. Each
 * method builds a request, runs it inside BaseViewModel's launch, and on success either writes to
 * a shared store (UpdateVersionStore, ConfigCache, UserManager, UserStateManager) or posts to a
 * LiveData for the screen to observe. A few fields hold state across calls: lastVersionPromptTime
 * throttles optional update prompts, reportTokenSent stops repeat token uploads, and two
 * AtomicBoolean flags block overlapping wool requests. fetchWoolUserConfig can chain into
 * fetchWoolUserGroup, and fetchUserInfo calls initAnalytics when it finishes.
 */
package com.solmevik.daqiantvpro.ui.main

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.UpdateVersionRequestBody
import com.nornelix.base.bean.User
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.request.AdUserGroupBody
import com.solmevik.daqiantvpro.bean.respon.UpdatePhoneBean
import com.solmevik.daqiantvpro.bean.respon.VersionBean
import com.solmevik.daqiantvpro.ui.login.LoginRepository
import util.AccountPrefs
import util.AppInfo
import util.Logger
import config.ConfigApi
import helper.ConfigCache
import helper.SignInfoUtils
import group.GroupApi
import result.ApiResult
import account.FcmTokenManager
import account.UserManager
import startup.AppInitializer
import startup.UpdateVersionStore
import analytics.AnalyticsReporter
import userstate.UserStateManager
import java.util.concurrent.atomic.AtomicBoolean

class MainViewModel : BaseViewModel() {
    private val configRepository by lazy { ConfigApi() }
    private val loginRepository by lazy { LoginRepository() }
    private val userRepository by lazy { GroupApi() }

    //版本更新数据
    var versionLiveData = MutableLiveData<VersionBean>()
    /**
     * Time in milliseconds of the last optional update prompt; 0 means this ViewModel has not
     * shown one yet.
     */
    var lastVersionPromptTime: Long = 0

    //个人信息
    val userLiveData = MutableLiveData<User>()

    /**
     * Posted only when the update-phone request succeeds with a non-null body.
     */
    var updatePhoneLiveData = MutableLiveData<UpdatePhoneBean>()
    /**
     * Set once a token upload has started; only saveFcmToken(restart = true) can send again after
     * that.
     */
    var reportTokenSent = false
    /**
     * Each wool flag is true while its request is in flight, so a repeat call returns early
     * instead of sending a duplicate request.
     */
    var woolUserGroupRequesting = AtomicBoolean(false)
    var woolUserConfigRequesting = AtomicBoolean(false)

    /**
     * 检测版本更新
     */
    fun reportAppInfo(context: Context) {
        // 获取应用名称
        val appName = AccountPrefs.getAppName(context)
        // The UMENG_CHANNEL manifest meta-data value is sent as the request's channel field.
        val appMetaData = AccountPrefs.getMetaData(context, "UMENG_CHANNEL")
        val appVersionCode = AccountPrefs.getVersionCode(context)
        Logger.info("appName====$appName appVersionCode===$appVersionCode appMetaData===$appMetaData")

        // showToast is false here, so failures only reach the user through the toastStr post in
        // the Failure branch.
        launch({
            val signInfo = SignInfoUtils.getSignInfo(
                DqApplication.instance,
                "SHA1"
            ) // 替换为 "MD5" 或 "SHA256"
            var appSignature: String? = null
            // 取最后一个签名指纹
            for (sign in signInfo) {
                // Each pass overwrites the previous value, so the last fingerprint wins and its
                // colons are stripped, e.g. "AB:CD" becomes "ABCD". An empty list leaves
                // appSignature null.
                appSignature = sign.replace(":", "") // 去除冒号
            }

            val apiBody = UpdateVersionRequestBody(
                channel = appMetaData,
                language = "1",
                deviceId = AppInfo.deviceInfo.getDeviceId(context),
                os = appName,
                version = appVersionCode,
                appSignature = appSignature
            )

            val versionBean = configRepository.checkUpdateVersion(apiBody)
            when (versionBean) {
                is ApiResult.Success -> {
                    val beanItem = versionBean.data
                    if (beanItem != null) {
                        // The server answer is stored even when no prompt follows.
                        UpdateVersionStore.save(beanItem)

                        // A missing versionCode counts as 0 and so never prompts. With installed
                        // code 12 and server code 13, the update branch runs.
                        if (appVersionCode < (beanItem.versionCode ?: 0)) {
                            // updateType 2 posts on every check with no throttle. Any other type
                            // goes through the 10-minute gate below.
                            if (beanItem.updateType == 2) {
                                versionLiveData.postValue(beanItem)
                            } else {
                                // 非强制更新（比如1次提醒，以后每10分钟提醒一次）
                                if (lastVersionPromptTime == 0L) {
                                    // 第一次提醒
                                    lastVersionPromptTime = System.currentTimeMillis()
                                    versionLiveData.postValue(beanItem)
                                } else {
                                    // 非第一次提醒，则10分钟提醒一次
                                    val currentTime = System.currentTimeMillis()
                                    // 10 * 60 * 1000 = 600000 ms. If the last prompt was at T, a
                                    // check at T+5 min posts nothing, while a check at T+11 min
                                    // posts and resets the timestamp.
                                    if (currentTime - lastVersionPromptTime > 10 * 60 * 1000) {
                                        lastVersionPromptTime = System.currentTimeMillis()
                                        versionLiveData.postValue(beanItem)
                                        return@launch
                                    }
                                }
                            }
                        }
                    }
                }

                is ApiResult.Failure -> {
                    Logger.error("ResState.===" + versionBean.error)
                    // The server's error message goes to the shared toast LiveData.
                    toastStr.postValue(versionBean.error.msg)
                }
            }
        }, onError = { }, onComplete = { }, showToast = false)
    }

    /**
     * 刷新 FCM token 并上报服务器
     */
    fun refreshFcmToken() {
        // Passing restart = true skips the reportTokenSent check, so a token that has already been
        // sent is uploaded again.
        saveFcmToken(true)
    }

    /**
     * 请求更新弹窗信息
     */
    fun fetchUpdatePhone() {
        launch({
            val beanItem = configRepository.getUpdatePhone()
            when (beanItem) {
                is ApiResult.Success -> {
                    if (beanItem.data != null) {
                        updatePhoneLiveData.postValue(beanItem.data)
                    }
                }
            }
        }, { }, { }, false, false)
    }

    /**
     * 获取用户信息
     */
    fun fetchUserInfo() {
        // When logged out, no request is made, and initAnalytics is not reached through this path
        // either.
        if (!isLogin()) {
            return
        }
        // The completion callback calls initAnalytics whatever the outcome of the request.
        launch({
            val beanItem = loginRepository.getUserInfo()
            when (beanItem) {
                is ApiResult.Success -> {
                    val data = beanItem.data
                    if (data != null) {
                        // Server fields are merged onto the cached user rather than replacing it.
                        // gender and level change only when the server sends them, but userImg,
                        // mobile, counts and registerTime are overwritten even with null.
                        val cacheUser = UserManager.currentUser()
                        cacheUser.userImg = data.userImg
                        data.gender?.let { cacheUser.gender = it }
                        cacheUser.nickname = data.nickname.toString()
                        data.level?.toInt()?.let { cacheUser.level = it }
                        val statusItem = data.status
                        cacheUser.status = statusItem!!
                        cacheUser.vipInfos = data.vipInfo
                        cacheUser.mobile = data.mobile
                        cacheUser.fansCount = data.fansCount
                        cacheUser.followedCount = data.followedCount
                        cacheUser.registerTime = data.registerTime
                        // 个人信息加密
                        cacheUser.userPrivacyLockStatus = data.userSecrecyConfig?.userPrivacyLockStatus
                        // rating is kept only when the privacy lock status is exactly 1. A missing
                        // config or any other status clears it.
                        if (data.userSecrecyConfig != null
                            && data.userSecrecyConfig?.userPrivacyLockStatus != null
                            && data.userSecrecyConfig?.userPrivacyLockStatus == 1
                        ) {
                            // 开启隐私锁
                            cacheUser.rating = data.userSecrecyConfig?.rating
                        } else {
                            // 不加密
                            cacheUser.rating = null
                        }
                        // The user is persisted first, then the state manager is told, then
                        // observers receive the same object.
                        UserManager.saveUser(cacheUser)
                        UserStateManager.instance.onUserUpdated()
                        userLiveData.postValue(cacheUser)
                    }
                }

                is ApiResult.Failure -> {
                    Logger.error("loadProjectTree: ResState.===" + beanItem.error)
                    toastStr.postValue(beanItem.error.msg)
                }
            }
        }, onError = { }, onComplete = {
            // 请求结束后，初始化后续内容
            initAnalytics()
        }, showToast = false)
    }

    /**
     * 读取 wool_user_config 配置
     */
    fun fetchWoolUserConfig() {
        Logger.info("WoolUserGroup====getWoolUserConfig===isWoolUserConfigRequest==${woolUserConfigRequesting.get()}")
        // While a config request is running, a second call only logs and returns.
        if (woolUserConfigRequesting.get()) {
            return
        }
        woolUserConfigRequesting.set(true)
        launch({
            // Asks for the first page of 30 rows of the wool_user_config group, so rows beyond 30
            // are not fetched.
            val params = hashMapOf<String, String?>().apply {
                this["group"] = "wool_user_config"
                this["page"] = "1"
                this["size"] = "30"
            }
            val beanItem = configRepository.getWoolUserConfig(params)
            when (beanItem) {
                is ApiResult.Success -> {
                    val data = beanItem.data
                    if (data != null) {
                        data.rows?.forEach {
                            // Each returned row is saved into ConfigCache one at a time.
                            ConfigCache.save(it)
                        }
                        // The group lookup follows only when the user state holds at least one
                        // group id. An empty list ends the flow after caching.
                        val groupIds = UserStateManager.instance.groupIds()
                        if (groupIds.isNotEmpty()) {
                            fetchWoolUserGroup(groupIds)
                        }
                    }
                }

                is ApiResult.Failure -> {
                    Logger.error("ResState.===${beanItem.error}")
                    // Clearing the flag on Failure lets a later call retry.
                    woolUserConfigRequesting.set(false)
                }
            }
        }, {
            woolUserConfigRequesting.set(false)
        }, { }, false, false)
    }

    /**
     * 读取羊毛用户分组
     */
    fun fetchWoolUserGroup(groupIsd: List<Int>) {
        // Guarded by its own flag, separate from the config flag, so the chained call from
        // fetchWoolUserConfig is not blocked by that request still running.
        Logger.info("WoolUserGroup====getWoolUserGroup===isWoolUserGroupRequest==$woolUserGroupRequesting===groupIsd===$groupIsd")
        if (woolUserGroupRequesting.get()) {
            return
        }
        woolUserGroupRequesting.set(true)
        launch({
            // The group ids are sent together with this device's id.
            val param = AdUserGroupBody(
                groupIsd, deviceId = AppInfo.deviceInfo.getDeviceId(DqApplication.instance)
            )
            val beanItem = userRepository.getWoolUserGroup(param)
            when (beanItem) {
                is ApiResult.Success -> {
                    val data = beanItem.data
                    if (data != null) {
                        // Only a non-null result replaces the user state's wool group.
                        UserStateManager.instance.setWoolUserGroup(data)
                        Logger.info("WoolUserGroup====getWoolUserGroup===isWoolUserGroup==$data")
                    }
                }

                is ApiResult.Failure -> {
                    Logger.info(beanItem.error.msg.toString())
                    // Failure is only logged, and the flag is reset so the lookup can be tried
                    // again.
                    woolUserGroupRequesting.set(false)
                }
            }
        }, {
            woolUserGroupRequesting.set(false)
        }, { }, false, false)
    }

    /**
     * 未初始化时执行初始化并启动统计
     */
    fun initAnalytics() {
        // Both initialization and the analytics start are skipped once AppInitializer reports it
        // is initialized.
        if (AppInitializer.isInitialized()) return
        AppInitializer.initialize()
        AnalyticsReporter.start()
    }

    /**
     * 上报 Firebase Cloud Messaging 令牌
     * 将设备的推送令牌发送到服务器
     * 需要用户已登录才能上报
     */
    fun saveFcmToken(restart: Boolean = false) {
        Logger.info("saveFcmToken===222===reportToken.get()==${reportTokenSent}===restart==$restart")
        // Nothing is sent for a guest, and reportTokenSent stays unchanged, so a call after login
        // can still report.
        if (!isLogin()) {
            Logger.info("saveFcmToken===333")
            return
        }
        val token = FcmTokenManager.getToken()
        // A null or empty token returns before reportTokenSent is set, so a later call with a
        // valid token still uploads.
        if (token.isNullOrEmpty()) {
            Logger.warn("fcm token is null")
            Logger.info("saveFcmToken===444")
            return
        }
        Logger.info("saveFcmToken===111")
        // After one upload, plain calls stop here. Only restart = true gets past this check.
        if (reportTokenSent && !restart) {
            return
        }
        // The flag is set before launch, so a call that arrives while the upload is still running
        // already sees it as sent.
        reportTokenSent = true

        launch({
            val request = hashMapOf<String, String>().apply {
                this["token"] = token
                this["deviceId"] = AppInfo.deviceInfo.getDeviceId(DqApplication.instance)
            }
            // The response is not examined. The token and device id are sent once per call that
            // gets this far.
            configRepository.saveFcmToken(request)
        }, { }, { }, false, false)
    }
}
