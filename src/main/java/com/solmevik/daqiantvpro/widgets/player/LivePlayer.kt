/*
 * Adds nothing to NormalPlayer; both constructors pass straight through, the two-argument one
 * serving layout inflation.
 */
package com.solmevik.daqiantvpro.widgets.player

import android.content.Context
import android.util.AttributeSet

/** The live page's player. */
class LivePlayer : NormalPlayer {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
