/*
 * A function object returning a new MovieCollectionHelper on each call.
 */
package com.solmevik.daqiantvpro.ui.film

private object MovieCollectionFactory : () -> MovieCollectionHelper {
    override fun invoke(): MovieCollectionHelper = MovieCollectionHelper()
}
