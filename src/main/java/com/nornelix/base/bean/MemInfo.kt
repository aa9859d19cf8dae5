/*
 * Immutable data holder for three memory figures, each a Long in megabytes.
 */
package com.nornelix.base.bean

data class MemInfo(
    val totalMemMB: Long,
    val availMemMB: Long,
    val thresholdMB: Long,
)
