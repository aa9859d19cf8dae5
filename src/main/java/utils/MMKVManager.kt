package utils

import com.tencent.mmkv.MMKV

/** The app's key-value store (MMKV's default instance). */
object MMKVManager {

    fun get(): MMKV = MMKV.defaultMMKV()
}
