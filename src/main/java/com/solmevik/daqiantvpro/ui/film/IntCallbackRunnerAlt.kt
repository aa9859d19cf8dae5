/*
 * Same as IntCallbackRunner: it passes newProgress to the callback.
 */
package com.solmevik.daqiantvpro.ui.film

private suspend fun IntCallbackRunnerAlt(cb: (Int) -> Unit, newProgress: Int) {
    cb.invoke(newProgress)
}
