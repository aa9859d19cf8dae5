package busobserver

import androidx.core.view.doOnNextLayout
import androidx.lifecycle.Observer
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.bean.event.LiveTvSelectEvent
import com.solmevik.daqiantvpro.ui.film.FilmDetailViewModel
import com.solmevik.daqiantvpro.ui.livetv.LiveTvFragment
import com.solmevik.daqiantvpro.ui.livetv.frg.SelectTvChannelFragment

/**
 * Bus observers of the pages, one per [index]: 3 the film page reports a player's playback error
 * ("video_upload_error"); 6 the live TV page reloads after a parental-control change; 8 the channel
 * dialog lists the player's categories and the channels of the current one.
 */
class VideoUploadErrorObserver<T>(private val owner: Any, private val index: Int) : Observer<T> {

    override fun onChanged(value: T) {
        when (index) {
            3 -> (owner as FilmDetailViewModel).handleUploadError(value as ErrorPlayBean)
            6 -> (owner as LiveTvFragment).let { page -> page.activity?.let { page.viewModel.loadHome(it) } }
            8 -> {
                val dialog = owner as SelectTvChannelFragment
                val categories = (value as LiveTvSelectEvent).liveTvData
                dialog.leftPresenter?.selectedId = dialog.categoryId
                dialog.rightPresenter?.selectedId = dialog.playingChannelId
                dialog.leftRowsAdapter?.apply {
                    clear()
                    addAll(0, categories)
                }
                val current = categories.indexOfFirst { it.id == dialog.categoryId }.coerceAtLeast(0)
                dialog.binding.vgwLeft.apply {
                    selectedPosition = current
                    doOnNextLayout { requestFocus() }
                }
                categories.getOrNull(current)?.let { dialog.getViewModel().refreshCategory(it) }
            }
        }
    }
}
