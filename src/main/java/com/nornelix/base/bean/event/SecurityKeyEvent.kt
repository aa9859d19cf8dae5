/*
 * A plain data class wrapping one mutable Boolean named exist, without implementing LiveEvent.
 */
package com.nornelix.base.bean.event

data class SecurityKeyEvent(
    var exist: Boolean
)
