package clicks

import android.view.View
import com.nornelix.base.ext.NoRepeatClickListener

/** Binds a click listener to a view, ignoring repeated clicks (see NoRepeatClickListener). */
object ClickBinder {

    fun bindClick(view: View?, listener: View.OnClickListener) {
        view?.setOnClickListener(NoRepeatClickListener { listener.onClick(it) })
    }

    fun setOnClickNoRepeatListener(view: View?, listener: View.OnClickListener) = bindClick(view, listener)
}
