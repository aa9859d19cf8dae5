package com.solmevik.daqiantvpro.ui.livetv.frg

/**
 * The channel dialog's reactions, one per [index]: 0 the channels of the chosen category are
 * ready (the playing one gets the focus), 1 a channel's follow state changed.
 */
class SelectTvChannelActions(private val fragment: SelectTvChannelFragment, private val index: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val rows = fragment.rightRowsAdapter ?: return
        when (index) {
            0 -> {
                val channels = fragment.getViewModel().attentionData.orEmpty()
                rows.clear()
                rows.addAll(0, channels)
                val playing = channels.indexOfFirst { it.id == fragment.playingChannelId }
                if (playing >= 0) fragment.binding.vgwRight.selectedPosition = playing
            }
            1 -> rows.notifyArrayItemRangeChanged(value as Int, 1)
        }
    }
}
