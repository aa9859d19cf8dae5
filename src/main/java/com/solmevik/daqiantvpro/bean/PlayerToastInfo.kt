package com.solmevik.daqiantvpro.bean

import android.text.SpannableStringBuilder

/**
 * Pairs styled SpannableStringBuilder text with a Long time value.
 */
data class PlayerToastInfo(
    val text: SpannableStringBuilder,
    val time: Long
)
