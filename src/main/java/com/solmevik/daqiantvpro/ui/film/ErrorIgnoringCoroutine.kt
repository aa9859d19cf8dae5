/*
 * Empty suspend handler that accepts a HandleException and deliberately does nothing with it.
 */
package com.solmevik.daqiantvpro.ui.film

import com.nornelix.base.exption.HandleException

private suspend fun ErrorIgnoringCoroutine(e: HandleException) {
    // 错误忽略
}
