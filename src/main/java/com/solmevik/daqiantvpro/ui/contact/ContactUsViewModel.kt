/*
 * Fetches the "vip_config" list through ConfigApi, writes each non-null item into ConfigCache and
 * signals observers through configLoaded; a failure is logged and its message is posted to
 * toastStr.
 */
package com.solmevik.daqiantvpro.ui.contact

import androidx.lifecycle.MutableLiveData
import cache.ConfigCache
import com.nornelix.base.base.BaseViewModel
import util.Logger
import api.ConfigApi
import network.ApiResult

class ContactUsViewModel : BaseViewModel() {
    private val configRepository by lazy { ConfigApi() }

    var configLoaded = MutableLiveData<Boolean>()

    fun loadVipConfig() {
        launch({
            when (val result = configRepository.getConfigList("vip_config")) {
                is ApiResult.Success -> {
                    result.data?.forEach { item ->
                        if (item != null) {
                            ConfigCache.saveConfig(item)
                            // This is posted once per saved item, so a null or all-null list posts
                            // nothing and observers only see true after at least one item is
                            // cached.
                            configLoaded.postValue(true)
                        }
                    }
                }
                is ApiResult.Failure -> {
                    Logger.error("ResState.===${result.exception}")
                    toastStr.postValue(result.exception.msg)
                }
            }
        }, {

        }, {

        }, false)
    }
}
