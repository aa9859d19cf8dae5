/*
 * Holds the user-center account state and runs its account actions: local logout, server-side TV
 * logout, syncing the profile from the server, and reading or saving the hidden-content password
 * and rating limit. Each remote call goes through the inherited launch helper and branches on
 * ApiResult Success or Failure. Results are written back into the user kept by UserManager, then
 * pushed out through LiveData, LiveEventBus, LiveDataBus and UserChangeNotifier. logoutTv reaches
 * the local logout only after the server confirms it. The privacy methods keep privacyPassword and
 * ratingLimit as a cache beside the saved user.
 */
package com.solmevik.daqiantvpro.ui.usercenter

import util.AppInfo
import util.Logger
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.bean.User
import com.nornelix.base.bean.UserPrivacyPsBean
import com.nornelix.base.utils.LiveDataBus
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.request.LogoutTvBody
import com.solmevik.daqiantvpro.bean.request.UserPrivacyPasswordBody
import com.solmevik.daqiantvpro.event.UpdateUserInfoEvent
import com.solmevik.daqiantvpro.ui.login.LoginRepository
import notifier.UserChangeNotifier
import player.PlayerHolder
import api.ConfigApi
import result.ApiResult
import user.UserManager
import analytics.AnalyticsReporter

class UserCenterViewModel : BaseViewModel() {
    /**
     * Both repositories are created on first use through lazy delegates, and the Lazy objects stay
     * public, so other code can check whether they were ever created.
     */
    val loginServiceLazy = lazy { LoginRepository() }
    private val loginService by loginServiceLazy
    var logoutLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val userRepoLazy = lazy { ConfigApi() }
    private val userRepo by userRepoLazy
    val userLiveData: MutableLiveData<User> = MutableLiveData()

    /**
     * The pair is (lock status, password bean). loadPrivacySettings posts (0, null) when the
     * server returns no password and (1, bean) otherwise. savePrivacyPassword posts the lock
     * status it was given.
     */
    var privacyPasswordLiveData: UnPeekLiveData<Pair<Int, UserPrivacyPsBean?>> =
        UnPeekLiveData()
    /** 隐藏内容相关的 data holder */
    var privacyPassword: String = ""
    /**
     * Starts at 18, and both privacy methods fall back to 18 whenever no rating is supplied.
     */
    var ratingLimit: Int = 18


    //退出登录
    fun logout() {
        // The login flag, the player user id and the stored user are all cleared before the
        // "logout" channel and logoutLiveData fire, so observers see the cleared state.
        AnalyticsReporter.onLogout()
        setLogin(false)
        PlayerHolder.getInstance().setUserId("")
        UserManager.clearUser()
        LiveDataBus.getInstance().getChannel("logout", String::class.java).postValue("1")
        logoutLiveData.postValue(true)
    }


    /**
     * Failure results and errors are ignored, so the cached password and ratingLimit keep their
     * old values.
     */
    fun loadPrivacySettings() {
        launch(
            {
                when (val state = userRepo.getPrivacyPassword()) {
                    is ApiResult.Success -> {
                        val data = UserManager.getUser()
                        // A null payload means no password is set: the user's lock status becomes
                        // 0, and privacyPassword and ratingLimit are left as they were.
                        if (state.data == null) {
                            privacyPasswordLiveData.postValue(Pair(0, null))
                            data?.userPrivacyLockStatus = 0
                        } else {
                            privacyPasswordLiveData.postValue(Pair(1, state.data))
                            // 缓存隐藏内容密码和评级
                            privacyPassword = state.data?.password ?: ""
                            // For example, a payload with rating 16 sets ratingLimit to 16. A
                            // payload without a rating sets ratingLimit to 18 but stores a null
                            // rating on the user.
                            ratingLimit = state.data?.rating ?: 18
                            data?.userPrivacyLockStatus = 1
                            data?.rating = state.data?.rating
                        }
                        // The user is saved only if UserManager returned one, but the LiveData
                        // above is posted in either case.
                        data?.let {
                            UserManager.saveUser(it)
                        }
                    }

                    is ApiResult.Failure -> {}
                }
            },
            error = {},
            complete = {}
        )
    }

    /**
     * Skipped when not logged in. The dialog is suppressed, but a failed request still shows the
     * server message as a toast.
     */
    fun syncUserInfo() {
        if (!isLogin()) return
        launch(
            {
                when (val state = loginService.getUserDetail()) {
                    is ApiResult.Success -> {
                        state.data?.let {
                            // A write happens only when image, nickname, VIP info or lock status
                            // differ. A rating difference counts only when the new lock status is
                            // 1, so a rating change while the lock is off triggers no save.
                            val currentUser = UserManager.getUser()
                            // 检查用户信息是否有变化
                            if (currentUser.userImg != it.userImg
                                || currentUser.nickname != it.nickname
                                || currentUser.vipInfos != it.vipInfo
                                || currentUser.userPrivacyLockStatus != it.userSecrecyConfig?.userPrivacyLockStatus
                                || (it.userSecrecyConfig?.userPrivacyLockStatus == 1 && currentUser.rating != it.userSecrecyConfig?.rating)
                            ) {
                                Logger.info("updateUser===222")
                                currentUser.userImg = it.userImg
                                // Gender and level keep their old values when the server omits
                                // them, while the other fields are overwritten even with nulls.
                                it.gender?.let { gender -> currentUser.gender = gender }
                                currentUser.nickname = it.nickname.toString()
                                it.level?.let { level -> currentUser.level = level }
                                currentUser.status = it.status!!
                                currentUser.vipInfos = it.vipInfo
                                currentUser.mobile = it.mobile
                                currentUser.fansCount = it.fansCount
                                currentUser.followedCount = it.followedCount
                                currentUser.registerTime = it.registerTime
                                // 同步隐私保护开关与评级
                                currentUser.userPrivacyLockStatus = it.userSecrecyConfig?.userPrivacyLockStatus
                                // The rating is kept only while the lock is on, so switching the
                                // lock off clears it to null.
                                if (it.userSecrecyConfig?.userPrivacyLockStatus == 1) {
                                    currentUser.rating = it.userSecrecyConfig?.rating
                                } else {
                                    currentUser.rating = null
                                }
                                // The user is saved first, then the notifier, userLiveData and the
                                // update event fire, so listeners reading UserManager get the new
                                // values.
                                UserManager.saveUser(currentUser)
                                UserChangeNotifier.getInstance().notifyUserChanged()
                                userLiveData.postValue(currentUser)
                                // 发送用户信息更新事件
                                LiveEventBus.get("update_user_center_info", UpdateUserInfoEvent::class.java)
                                    .post(UpdateUserInfoEvent(1))
                            } else {
                                Logger.info("updateUser===111")
                            }
                        }
                    }

                    is ApiResult.Failure -> {
                        // 处理错误
                        Logger.error("loadProjectTree: ResState.===" + state.exception)
                        getToastStr().postValue(state.exception.msg)
                    }
                }
            },
            error = {},
            complete = {},
            isShowDialog = false
        )

    }

    /**
     * Sends this device's id from AppInfo. Only on Success does it run the local logout. On
     * Failure it shows the server message and the user stays logged in.
     */
    fun logoutTv(context: Context) {
        launch(
            {
                when (val state =
                    loginService.logoutTv(LogoutTvBody(AppInfo.getDeviceId(context)))) {
                    is ApiResult.Success -> {
                        logout()
                    }

                    is ApiResult.Failure -> {
                        // 处理错误
                        Logger.error("ResState.===" + state.exception)
                        getToastStr().postValue(state.exception.msg)
                    }
                }

            },
            error = {},
            complete = {}
        )
    }

    /** 保存隐藏内容的密码与开关状态 */
    fun savePrivacyPassword(password: String, lockStatus: Int,rating:Int?=null) {
        // On success, the stored user, the cached fields and privacyPasswordLiveData all take the
        // passed values. A null rating is stored as null but gives a ratingLimit of 18.
        val body = UserPrivacyPasswordBody(password, rating, lockStatus)
        launch({
            when (val state = userRepo.setPrivacyPassword(body)) {
                is ApiResult.Success -> {
                    val data = UserManager.getUser()
                    data?.userPrivacyLockStatus = lockStatus
                    data?.rating = rating
                    data?.let { UserManager.saveUser(it) }
                    UserChangeNotifier.getInstance().notifyUserChanged()
                    privacyPassword = password
                    ratingLimit = rating?:18
                    privacyPasswordLiveData.postValue(Pair(lockStatus, UserPrivacyPsBean(password, rating)))
                    // Posted after the user is saved, so receivers of "parental_controls" see the
                    // new lock status and rating.
                    LiveEventBus.get("parental_controls").post(true)
                    getToastStr().postValue(DqApplication.getContext().getString(R.string.report_sucess_tip))
                }
                is ApiResult.Failure -> getToastStr().postValue(state.exception.msg)
            }
        }, { getToastStr().postValue(it.msg) }, {}, isShowDialog = true)
    }

}
