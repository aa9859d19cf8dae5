package clicks

import android.content.Intent
import com.solmevik.daqiantvpro.bean.respon.Channel
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory
import com.solmevik.daqiantvpro.presenter.LiveTvPresenter
import com.solmevik.daqiantvpro.presenter.SelectTvChannelLeftPresenter
import com.solmevik.daqiantvpro.ui.livetv.LiveTvFragment
import com.solmevik.daqiantvpro.ui.livetv.frg.SelectTvChannelFragment
import com.solmevik.daqiantvpro.ui.livetvdetail.LiveTvDetailActivity

/**
 * Item clicks of the pages' lists, one per [index]: 13 the live TV page opens the chosen channel
 * in the player, and a long press on a followed channel unfollows it; 17 the channel dialog shows
 * the channels of the chosen category.
 */
class ItemClickHandler(private val owner: Any, private val index: Int) :
    LiveTvPresenter.CategoryChannelListener, SelectTvChannelLeftPresenter.CategoryListener {

    override fun onCategoryClick(category: LiveTvCategory) {
        if (index != 17) return
        val dialog = owner as SelectTvChannelFragment
        dialog.categoryId = category.id
        val channels = dialog.getViewModel().buildAttentionData(category).orEmpty()
        dialog.rightRowsAdapter?.apply {
            clear()
            addAll(0, channels)
        }
    }

    override fun onChannelClick(channel: Channel, categoryId: Long?) {
        if (index != 13) return
        val page = owner as LiveTvFragment
        val context = page.context ?: return
        context.startActivity(
            Intent(context, LiveTvDetailActivity::class.java)
                .putExtra("channelId", channel.id ?: 0L)
                .putExtra("parentId", categoryId ?: 0L)
        )
    }

    override fun onChannelLongClick(categoryId: Long?, channel: Channel) {
        if (index != 13) return
        (owner as LiveTvFragment).viewModel.onChannelLongClick(categoryId, channel)
    }
}
