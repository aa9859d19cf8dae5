package listener

import com.solmevik.daqiantvpro.bean.respon.SeasonEpisodeBean

/** A page label ("1-100") of the episode list was chosen. */
interface OnEpisodeIntervalClickListener {
    fun onIntervalClick(label: String)
}

/** An episode of the list was chosen; [selected] is the one marked as playing before. */
interface OnEpisodeClickListener {
    fun onEpisodeClick(item: SeasonEpisodeBean, selected: SeasonEpisodeBean?)
}

/** An episode of the list got the focus. */
interface OnEpisodeFocusListener {
    fun onEpisodeFocus(item: SeasonEpisodeBean)
}
