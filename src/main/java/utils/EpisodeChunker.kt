package utils

/** Splits an episode list into pages for the episode-range tabs. */
object EpisodeChunker {

    /** Consecutive pages of [size] items, the last one shorter; none for a null or empty list. */
    fun <T> chunk(list: List<T>?, size: Int): List<List<T>> = list.orEmpty().chunked(size)
}
