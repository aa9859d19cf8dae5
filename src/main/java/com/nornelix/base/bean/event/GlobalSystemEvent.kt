/*
 * A plain data class that holds one mutable Boolean flag and, unlike its neighbours, does not
 * implement LiveEvent.
 */
package com.nornelix.base.bean.event

data class GlobalSystemEvent(
    var isGet: Boolean
)
