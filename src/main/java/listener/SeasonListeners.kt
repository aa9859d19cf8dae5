package listener

import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.bean.respon.SeasonEpisodeBean

/** A season tab was chosen. */
interface SeasonClickListener {
    fun onSeasonSelected(season: MovieResult.SeasonBean)
}

/** An episode of a variety show's list was chosen; [selected] is the one marked as playing before. */
interface EpisodeClickListener {
    fun onEpisodeSelected(item: SeasonEpisodeBean, selected: SeasonEpisodeBean?)
}
