/*
 * Names two list-loading states, refresh and load-more, each given a string label.
 */
package com.solmevik.daqiantvpro.enum_

enum class RefreshAndMore(value: String) {
    STATE_REFRESH("refresh"),
    STATE_MORE("more")
}
