package com.solmevik.daqiantvpro.bean.respon

/** One page of a paged answer: its rows, this page's number and the number of pages. */
data class PageBean<T>(
    var rows: List<T>? = null,
    var page: Int? = null,
    var pages: Int? = null,
)
