/*
 * A LiveEventBus event with no payload, paired with a string constant held in a mutable companion
 * var.
 */
package com.nornelix.base.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class BlackListDialogShowEvent : LiveEvent{
    companion object{
        var BLACK_LIST_DIALOG = "black_list_dialog"
    }
}
