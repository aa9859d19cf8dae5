/*
 * A LiveEventBus event that carries a nullable device model string, plus a string constant held in
 * a mutable companion var.
 */
package com.nornelix.base.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class LogOutDialogShowEvent(var deviceModel: String?) : LiveEvent{
    companion object{
        var LOG_OUT_DIALOG = "log_out_dialog"
    }
}
