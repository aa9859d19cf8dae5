package com.solmevik.daqiantvpro.bean.respon

/** A live TV row: a category of the service, or the app's most viewed (1003), history (1001) and followed (1002) rows. */
data class LiveTvCategory(
    var channels: List<Channel>? = null,
    var id: Long? = null,
    var name: String? = null,
    var selected: Boolean = false,
    var sort: Int? = null,
    var languageId: Long? = null,
) {
    /** This row's channels for the channel dialog, each marked followed when it is in [followed]. */
    fun toAttentionData(followed: List<Channel>): List<LiveTvChannelSearch>? {
        val followedIds = followed.mapNotNull { it.id }.toSet()
        return channels?.map {
            LiveTvChannelSearch(it.id, it.name, it.coverImage, it.id in followedIds, it.memberOnly)
        }
    }
}
