/*
 * Its suspend invoke does nothing and completes at once.
 */
package com.solmevik.daqiantvpro.ui.film

private class NoOpSuspendAction3 {
    suspend operator fun invoke() {
    }
}
