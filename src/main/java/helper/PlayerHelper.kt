package helper

import android.content.Context

/** Player settings of the device. */
object PlayerHelper {

    /**
     * A screen too small for the page's embedded player (smallest width under 600 dp) plays every
     * source full screen (screen mode 1 of the player); a TV plays it in the page.
     */
    fun shouldUseFullScreen(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp < 600
}
