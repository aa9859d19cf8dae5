package helper

import android.view.View

/** Grows a focused card and brings it back to its size. */
object FocusAnimator {
    private const val DURATION_MS = 150L

    fun scaleUp(view: View, scale: Float) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start()
    }

    fun restore(view: View) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start()
    }
}
