/*
 * Supplies a new FilmRepository each time it is invoked as a factory function.
 */
package com.solmevik.daqiantvpro.ui.livetvdetail

import com.solmevik.daqiantvpro.ui.film.FilmRepository

object FilmProvider : () -> FilmRepository {
    override fun invoke(): FilmRepository = FilmRepository()
}
