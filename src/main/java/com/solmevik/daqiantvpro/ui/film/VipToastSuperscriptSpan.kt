/*
 * Superscript span whose text is raised by a quarter of the font ascent.
 */
package com.solmevik.daqiantvpro.ui.film

import android.text.TextPaint
import android.text.style.SuperscriptSpan

internal class VipToastSuperscriptSpan : SuperscriptSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        // Ascent is negative, so ascent -40 shifts the baseline by -10, raising the text.
        textPaint.baselineShift += (textPaint.ascent() / 4).toInt()
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        // Applies the same shift when measuring, so layout matches drawing.
        textPaint.baselineShift += (textPaint.ascent() / 4).toInt()
    }
}
