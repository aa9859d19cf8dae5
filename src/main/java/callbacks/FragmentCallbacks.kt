package callbacks

import com.solmevik.daqiantvpro.bean.respon.LiveTvChannelSearch
import com.solmevik.daqiantvpro.presenter.SelectTvChannelRightPresenter
import com.solmevik.daqiantvpro.ui.livetv.frg.SelectTvChannelFragment
import com.solmevik.daqiantvpro.ui.livetvdetail.LiveTvDetailActivity

/**
 * Channel choices of the dialogs, one per [index]: 17 the channel dialog switches the player to
 * the chosen channel and closes, and a long press follows or unfollows the channel.
 */
class FragmentCallbacks(private val owner: Any, private val index: Int) : SelectTvChannelRightPresenter.ChannelListener {

    override fun onChannelClick(channel: LiveTvChannelSearch) {
        if (index != 17) return
        val dialog = owner as SelectTvChannelFragment
        val player = dialog.activity as? LiveTvDetailActivity ?: return
        val id = channel.id ?: return
        player.viewModel.apply {
            val playing = channelId
            parentId = dialog.categoryId
            channels = dialog.getViewModel().categoryChannels
            channelId = id
            syncChannelIndex(id)
            loadChannelDetail(player, id, playing)
        }
        dialog.dismiss()
    }

    override fun onChannelLongClick(channel: LiveTvChannelSearch) {
        if (index != 17) return
        val dialog = owner as SelectTvChannelFragment
        dialog.getViewModel().toggleAttention(channel, dialog.selectedPosition)
    }
}
