package com.solmevik.daqiantvpro.widgets.textspan

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/** How an [IconTextSpan] looks; sizes are in dp, [alpha] is the background's opacity in percent. */
class IconTextSpanConfig {
    var text: String = ""
    @ColorRes
    var bgColor: Int = 0
    var alpha: Float = 100f
    /** The icon after the text (true) or before it. */
    var iconEnd: Boolean = true
    @DrawableRes
    var iconRes: Int = 0
    @ColorRes
    var textColor: Int = 0
    /** The gap between the label and the text before it. */
    var paddingSpace: Float = 0f
    var paddingStart: Float = 0f
    var paddingEnd: Float = 0f
    /** The icon's inset from the label's top and bottom. */
    var iconPadding: Float = 0f
    var iconTextPadding: Float = 0f
}
