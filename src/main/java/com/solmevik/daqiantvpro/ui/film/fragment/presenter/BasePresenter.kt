/*
 * Maps a FilmItemViewState onto a row's look for the Leanback presenters that extend it. It sets
 * the background drawable, the text colour and the text weight. Every method does nothing when the
 * view is null, because each call goes through a safe call. The subclasses shown here only call
 * applyTextTypeface from their bind step.
 */
package com.solmevik.daqiantvpro.ui.film.fragment.presenter

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication

abstract class BasePresenter : Presenter() {
    /**
     * Background depends only on whether the state is a selected one. NORMAL and FOCUS both get
     * the transparent shape, and SELECT and FOCUS_SELECT both get the rounded white-stroke shape,
     * so focus by itself never changes the background.
     */
    fun applyItemBackground(view: View?, type: FilmItemViewState) {
        // Branches compare the Int value instead of the enum constant. The four values are 0 to 3
        // and all differ, so each state still reaches exactly one branch.
        when (type.value) {
            FilmItemViewState.NORMAL.value -> {
                view?.setBackgroundResource(R.drawable.shape_transparent)
            }
            FilmItemViewState.FOCUS.value -> {
                view?.setBackgroundResource(R.drawable.shape_transparent)
            }
            FilmItemViewState.SELECT.value -> {
                view?.setBackgroundResource(R.drawable.shape_s_white_r4)
            }
            FilmItemViewState.FOCUS_SELECT.value -> {
                view?.setBackgroundResource(R.drawable.shape_s_white_r4)
            }
        }
    }

    /**
     * Colour and weight are set together. Focused states are always black, and the unfocused
     * states use their own colours. Both selected states are bold. Colours are resolved through
     * the application context, not the view's own context.
     */
    fun applyTextStyle(view: TextView?, type: FilmItemViewState) {
        when (type.value) {
            FilmItemViewState.NORMAL.value -> {
                view?.setTextColor(
                    ContextCompat.getColor(
                        DqApplication.getAppContext(),
                        R.color.color_cccccc
                    )
                )
                view?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            FilmItemViewState.FOCUS.value -> {
                view?.setTextColor(
                    ContextCompat.getColor(
                        DqApplication.getAppContext(),
                        R.color.black
                    )
                )
                view?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            FilmItemViewState.SELECT.value -> {
                view?.setTextColor(
                    ContextCompat.getColor(
                        DqApplication.getAppContext(),
                        R.color.color_FFE291
                    )
                )
                view?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            FilmItemViewState.FOCUS_SELECT.value -> {
                view?.setTextColor(
                    ContextCompat.getColor(
                        DqApplication.getAppContext(),
                        R.color.black
                    )
                )
                view?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }

    /**
     * Only NORMAL and SELECT have branches. FOCUS and FOCUS_SELECT match nothing, so the view
     * keeps whatever typeface it already had, for example bold left from an earlier SELECT bind.
     */
    fun applyTextTypeface(view: TextView?, type: FilmItemViewState) {
        when (type.value) {
            FilmItemViewState.NORMAL.value -> {
                view?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            FilmItemViewState.SELECT.value -> {
                view?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }
}
