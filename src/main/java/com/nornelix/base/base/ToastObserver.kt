/*
 * Binds both message fields to owner; each non-empty message becomes a short toast, the centre one
 * placed with Gravity.CENTER.
 */
package com.nornelix.base.base

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner

/** Shows the view model's toast messages while [owner] is active. */
fun BaseViewModel.observeToasts(owner: LifecycleOwner, context: Context) {
    // While owner is inactive, only the latest message is kept, and it shows once owner becomes
    // active.
    toastStr.observe(owner) { msg ->
        if (!msg.isNullOrEmpty()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
    toastCenterStr.observe(owner) { msg ->
        if (!msg.isNullOrEmpty()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).apply { setGravity(Gravity.CENTER, 0, 0) }.show()
        }
    }
}
