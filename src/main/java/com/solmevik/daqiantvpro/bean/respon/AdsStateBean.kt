package com.solmevik.daqiantvpro.bean.respon

/** The state of one ad placement (by id): whether it is on, and for which user groups. */
class AdsStateBean(
    val id: Int = 0,
    val enable: Boolean = false,
    val isJumpCount: Boolean = false,
    val noAdType: Int? = null,
    val userGroupIds: ArrayList<Int>? = null,
    val groupSpecialConfigs: List<GroupSpecialConfigBean>? = null,
    /** Minutes between two full-screen ads; 45 when not given. */
    val full45MinTime: Int? = null,
) {
    /** Whether the placement counts towards the ads' daily maximum: whether it is on. */
    fun changeAdsMaxStateBean(): Boolean = enable

    /** Minutes between two full-screen ads in a title of [durationMinutes]. */
    fun getFull45MinTime(durationMinutes: Int): Int = full45MinTime ?: 45

    /** The same for the users of a group with its own setting. */
    fun getFull45MinTimeSpecial(durationMinutes: Int, config: GroupSpecialConfigBean): Int =
        config.full45MinTime ?: getFull45MinTime(durationMinutes)
}

/** An ad setting for the members of some user groups. */
class GroupSpecialConfigBean(val userGroupIds: ArrayList<Int>? = null, val full45MinTime: Int? = null)

/** An ad banner of a location of the page. */
class BannerBean(val locationId: Long? = null, val imageUrl: String? = null)

/** The signed-in user's state of one film: whether it is in My List. */
class FilmUserStateBean(val inLibrary: Boolean = false)

/** The VIP and first-look settings of a season, for its episode list. */
class SeasonEpisodeBodyBean(
    val id: Long? = null,
    val countdownHour: Int? = null,
    val countdownHourNew: Int? = null,
    val lastEpisodeCount: Int? = null,
    val movieMemberLevel: Int? = null,
    val movieType: Int? = null,
    val serverTime: Long? = null,
    val isFilmWoolUser: Boolean = false,
)
