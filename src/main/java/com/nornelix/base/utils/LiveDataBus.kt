package com.nornelix.base.utils

import androidx.lifecycle.MutableLiveData

/**
 * App-wide events by name ("login_success", "logout", "vip_purchase", ...): each key has one
 * MutableLiveData, so what is posted under a key reaches every observer of that key.
 */
class LiveDataBus private constructor() {

    private val channels = HashMap<String, MutableLiveData<Any?>>()

    /** The LiveData of [key], made on first use. */
    @Synchronized
    fun get(key: String): MutableLiveData<Any?> = channels.getOrPut(key) { MutableLiveData() }

    companion object {
        val instance: LiveDataBus by lazy { LiveDataBus() }
    }
}
