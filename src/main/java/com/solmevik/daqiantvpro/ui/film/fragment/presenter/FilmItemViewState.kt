/*
 * Four row display states; BasePresenter branches on their Int value.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

enum class FilmItemViewState(var value: Int) {
    NORMAL(0),
    FOCUS(1),
    SELECT(2),
    FOCUS_SELECT(3)
}
