package cache

import com.solmevik.daqiantvpro.bean.respon.ConfigRow
import utils.MMKVManager

/** Keeps the config rows the service sent, by key, in the app's key-value store. */
object ConfigCache {

    /** Key of a row's value in the store. */
    private const val PREFIX = "config_"

    fun saveConfig(row: ConfigRow) {
        row.key?.let { MMKVManager.get().encode(PREFIX + it, row.value) }
    }
}
