/*
 * Casts both items to MovieResult.VideoBean and compares resolution with the arguments swapped.
 */
package com.solmevik.daqiantvpro.ui.film

import com.solmevik.daqiantvpro.bean.respon.MovieResult

// Orders videos by resolution, highest first.
private class ResolutionComparator<T> : Comparator<T> {
    /**
     * Resolutions 1080 and 720 give compareValues(720, 1080) < 0, so 1080 sorts first.
     */
    override fun compare(first: T, second: T): Int = compareValues(
        (second as MovieResult.VideoBean).resolution,
        (first as MovieResult.VideoBean).resolution
    )
}
