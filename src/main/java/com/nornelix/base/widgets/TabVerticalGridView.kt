package com.nornelix.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.VerticalGridView

/**
 * A page's vertical list under the host's tab row: UP on the first row goes back to the tab row
 * (its selected tab), whatever lies straight above.
 */
class TabVerticalGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : VerticalGridView(context, attrs, defStyle) {

    private var tabView: View? = null

    fun setTabView(view: View?) {
        tabView = view
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val tab = tabView
        if (tab != null && event.keyCode == KeyEvent.KEYCODE_DPAD_UP && selectedPosition <= 0 && hasFocus()) {
            if (event.action == KeyEvent.ACTION_DOWN) tab.requestFocus()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
