package com.solmevik.daqiantvpro.ui.main.home

/**
 * The value is sent as the locationId query parameter of the home categories request.
 */
enum class HomePageBannerEnumId(val value: Int) {
    // 0:精选 1:电视剧 2:电影 3:动漫
    SELETED(1001),
    TV(1002),
    FILM(1003),
    ANIME(1069),
}
