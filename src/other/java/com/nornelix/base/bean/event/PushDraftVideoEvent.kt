/*
 * An open LiveEventBus event that carries a draft flag, a nullable ShortVideoTempBean and a
 * nullable thumbnail path.
 */
package com.nornelix.base.bean.event

import com.nornelix.base.bean.ShortVideoTempBean
import com.jeremyliao.liveeventbus.core.LiveEvent

open class PushDraftVideoEvent(
    var draft: Boolean,
    var date: ShortVideoTempBean?,
    var thumbnailPath: String?
) : LiveEvent
