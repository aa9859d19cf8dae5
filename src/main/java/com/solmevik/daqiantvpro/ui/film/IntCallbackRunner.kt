/*
 * Suspend wrapper that passes newProgress straight to the given callback.
 */
package com.solmevik.daqiantvpro.ui.film

private suspend fun IntCallbackRunner(cb: (Int) -> Unit, newProgress: Int) {
    cb.invoke(newProgress)
}
