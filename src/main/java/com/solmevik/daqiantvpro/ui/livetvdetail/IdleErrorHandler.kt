/*
 * Suspending handler that takes a HandleException and does nothing with it.
 */
package com.solmevik.daqiantvpro.ui.livetvdetail

import com.nornelix.base.exption.HandleException

suspend fun IdleErrorHandler(exception: HandleException) {

}
