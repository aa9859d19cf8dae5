package listener

import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.solmevik.daqiantvpro.ui.livetv.LiveTvFragment
import com.solmevik.daqiantvpro.ui.livetv.frg.SelectTvChannelFragment

/**
 * Row selection of the pages' lists, one per [index]: 2 the live TV page notes whether its top row
 * is selected; 3 the channel dialog notes the selected channel row.
 */
class ChildSelectedListener(private val owner: Any, private val index: Int) : OnChildViewHolderSelectedListener() {

    override fun onChildViewHolderSelected(
        parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int
    ) {
        when (index) {
            2 -> (owner as LiveTvFragment).topVisible = position == 0
            3 -> (owner as SelectTvChannelFragment).selectedPosition = position
        }
    }
}
