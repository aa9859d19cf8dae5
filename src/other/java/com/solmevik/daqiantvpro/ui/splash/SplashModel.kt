/*
 * Collects the network state flow from AppEvents inside BaseViewModel's launch and hands each
 * emitted Boolean to the caller's block.
 */
package com.solmevik.daqiantvpro.ui.splash

import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.app.AppEvents

class SplashModel:BaseViewModel() {

    fun observeSplash(block:(Boolean)->Unit){
        launch({
            val flow=AppEvents.Companion.getInstance().netStateFlow()
            flow.collect{
                block.invoke(it)
            }
        },{
        },{

        }, false)
    }
}
