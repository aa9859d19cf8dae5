/*
 * Requests a config model from ConfigApi inside BaseViewModel's launch and posts its phone
 * download URL to urlLiveData; a failure is logged and its message posted to toastStr.
 */
package com.solmevik.daqiantvpro.ui.usercenter.frg

import util.Logger
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import api.ConfigApi
import network.ApiResult

class AppUrlCodeViewModel: BaseViewModel() {
    var urlLiveData=MutableLiveData<String>()
    private val repository by lazy { ConfigApi() }
    fun fetchAppUrl(){
        launch({
            val resState=repository.fetchUserModel()
            if (resState is ApiResult.Success){
                // Null data or a null URL posts nothing, so observers keep their last value.
                resState.data?.phoneAppDownloadUrl?.let{
                    urlLiveData.postValue(it)
                }
            }else if (resState is ApiResult.Failure){
                Logger.log("ResState.==="+resState.exception)
                toastStr.postValue(resState.exception.msg)
            }
        },{

        },{

        }, false)
    }

}
