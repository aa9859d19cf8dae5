/*
 * A LiveEventBus event that carries a nullable download URL, plus a string constant held in a
 * mutable companion var.
 */
package com.nornelix.base.bean.event

import com.jeremyliao.liveeventbus.core.LiveEvent

class FakeAppDialogShowEvent(var downloadUrl: String?) : LiveEvent{
    companion object{
        var FAKE_APP_DIALOG = "fake_app_dialog"
    }
}
