/*
 * Suspending function with an empty body; calling it has no effect.
 */
package com.solmevik.daqiantvpro.ui.livetvdetail

suspend fun IdleSuspendTask() {

}
