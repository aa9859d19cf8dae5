package callbacks

import androidx.lifecycle.Observer
import com.solmevik.daqiantvpro.bean.ErrorPlayBean
import com.solmevik.daqiantvpro.ui.film.FilmDetailViewModel

/**
 * Observer of the "video_upload_error" bus events (a player failed on a URL). [index] names the
 * call site: 3 is the film detail page, whose view model [owner] reports the error.
 */
class VideoUploadErrorObserver(private val owner: Any, private val index: Int) : Observer<ErrorPlayBean> {

    override fun onChanged(value: ErrorPlayBean) {
        when (index) {
            3 -> (owner as FilmDetailViewModel).handleUploadError(value)
        }
    }
}
