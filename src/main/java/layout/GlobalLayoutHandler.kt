/*
 * Runs one job per index once the observed tree has laid out; index 8 focuses the clarity grid on
 * the selected clarity.
 */
package layout

import android.view.ViewTreeObserver
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.ui.livetv.frg.SelectTvClarityFragment

/** After the first layout, one per [index]: 8 the clarity dialog focuses the current clarity. */
class GlobalLayoutHandler(private val owner: Any, private val index: Int) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (index) {
            8 -> {
                val fragment = owner as SelectTvClarityFragment
                val grid = fragment.binding.vgv
                // Removing the listener first makes this run once rather than on every later
                // layout.
                grid.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val current = fragment.clarityList?.indexOfFirst { (it as? MovieResult.VideoBean)?.isSelected == true } ?: -1
                // When no clarity is selected or there is no list, the result is -1, so the first
                // item (position 0) gets the focus.
                grid.selectedPosition = maxOf(current, 0)
                grid.requestFocus()
            }
        }
    }
}
