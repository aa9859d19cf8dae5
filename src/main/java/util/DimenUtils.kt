package util

import android.content.Context

/** Converts layout sizes to pixels of the screen. */
object DimenUtils {

    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
