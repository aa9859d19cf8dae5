package com.nornelix.base.widgets

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/** A ConstraintLayout used as a button on TV: it grows a little while it has the focus. */
class ScaleConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        val scale = if (gainFocus) FOCUS_SCALE else 1f
        animate().scaleX(scale).scaleY(scale).setDuration(150).start()
    }

    private companion object {
        const val FOCUS_SCALE = 1.1f
    }
}
