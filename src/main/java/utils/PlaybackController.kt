package utils

import cn.jzvd.Jzvd

/** Which player engine plays now (the media interface of the current player), for error reports. */
object PlaybackController {
    fun playerId(): String = Jzvd.CURRENT_JZVD?.mediaInterface?.javaClass?.simpleName.orEmpty()
}
