/*
 * A suspend handler that receives a HandleException and does nothing.
 */
package com.solmevik.daqiantvpro.ui.film

import com.nornelix.base.exption.HandleException

private class NoOpErrorHandler2 {
    suspend operator fun invoke(e: HandleException) {
    }
}
