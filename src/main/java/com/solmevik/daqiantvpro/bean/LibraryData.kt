package com.solmevik.daqiantvpro.bean

/**
 * An immutable pair of Boolean flags that a data class compares and copies by value.
 */
data class LibraryData(
    val isAdded: Boolean,
    val byUser: Boolean,
)
