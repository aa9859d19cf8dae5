/*
 * Holds the VIP purchase screen's data and publishes it to the UI through LiveData.
 * restorePurchases loads the account's permissions, stores them in VipLocalCache, raises the
 * UserManager update flag and posts true. loadSellInfo posts any cached offer list at once and
 * then replaces it with the server's result, or with null when that result has no data or fails.
 * checkVipStatus refreshes the user only when UserManager asks for it.
 */
package com.solmevik.daqiantvpro.ui.vip

import androidx.lifecycle.MutableLiveData
import utils.AccountPrefs
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.app.DqApplication
import com.solmevik.daqiantvpro.bean.respon.LocalVipPermissions
import com.solmevik.daqiantvpro.bean.respon.VipSellInfo
import manager.UserManager
import manager.VipLocalCache
import network.ApiResult

class VipPurchaseViewModel : BaseViewModel() {
    /**
     * The repository is built the first time getRepository is called, so a ViewModel that never
     * loads anything never creates one.
     */
    private val repository: Lazy<VipRepository> = lazy { VipRepository() }
    private fun getRepository(): VipRepository = repository.value
    var pageNumber = 0
    var lastRequestTime = -1L
    var selectedIndex = -1
    var purchaseSuccessLiveData =  MutableLiveData<Boolean>()

    var sellInfoLiveData = MutableLiveData<ArrayList<VipSellInfo>>()

    var pendingOrderId: String? = null

    fun restorePurchases() {
        launch(
            block = {
                when (val result = getRepository().loadPermissions()) {
                    is ApiResult.Success -> {
                        val perms = result.data
                        // Only a non-null payload is saved. A null payload, a failure or an error
                        // posts nothing, so observers get no false value.
                        if (perms != null) {
                            val wrapper = LocalVipPermissions(perms)
                            // The permissions are written to the cache before the update flag and
                            // the success value are set.
                            VipLocalCache.saveVipPermissions(wrapper)
                            UserManager.getInstance().getPermissionsUpdatedFlag().set(true)
                            purchaseSuccessLiveData.postValue(true)
                        }
                    }

                    is ApiResult.Failure -> {}
                    else -> {}
                }
            },
            onError = {},
            onComplete = {}
        )
    }

    fun loadSellInfo() {
        launch(
            block = {
                // Show the locally cached offers first, then load them from the server
                val cachedList = VipLocalCache.getVipSellInfoList()
                if (cachedList != null) {
                    // toMutableList on a collection gives an ArrayList copy, so the cast holds and
                    // later posts do not share the cached list.
                    sellInfoLiveData.postValue(cachedList.toMutableList() as ArrayList<VipSellInfo>)
                }
                val result = if (!isLogin()) {
                    getRepository().fetchSellInfoGuest(AccountPrefs.getPackageName(DqApplication.getAppContext()))
                } else {
                    getRepository().fetchSellInfo(AccountPrefs.getPackageName(DqApplication.getAppContext()))
                }
                when (result) {
                    is ApiResult.Success -> {
                        if(result.data!=null){
                            // LiveData keeps only the latest posted value, so a quick server reply
                            // can replace the cached list before observers see it.
                            sellInfoLiveData.postValue(result.data)
                        }else{
                            // A missing, failed or unexpected result posts null over the cached
                            // list, so observers must treat null as no offers.
                            sellInfoLiveData.postValue(null)
                        }

                    }
                    is ApiResult.Failure -> {
                        sellInfoLiveData.postValue(null)
                    }

                    else -> {
                        sellInfoLiveData.postValue(null)

                    }
                }

            },
            onError = {},
            onComplete = {}
        )
    }

    fun checkVipStatus() {
        launch(
            block = {
                if (UserManager.getInstance().shouldRefreshUser()) {
                    UserManager.getInstance().refreshUser()
                }
            },
            onError = {},
            onComplete = {}
        )
    }
}
