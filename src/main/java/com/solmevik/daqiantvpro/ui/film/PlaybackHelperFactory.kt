/*
 * A function object that builds a new GroupApi on each call.
 */
package com.solmevik.daqiantvpro.ui.film

import com.solmevik.daqiantvpro.ui.filmlibrary.GroupApi

private object PlaybackHelperFactory : () -> GroupApi {
    override fun invoke(): GroupApi = GroupApi()
}
