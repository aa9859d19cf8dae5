package com.solmevik.daqiantvpro.ui.film

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

internal class ToggleClickSpan(
    private val isStart: Boolean,
    private val viewModel: FilmDetailViewModel
) : ClickableSpan() {
    /**
     * isStart is fixed when the span is built, so every click on this span takes the same
     * branch.
     */
    override fun onClick(widget: View) {
        if (isStart) {
            viewModel.skipChoiceLiveData.postValue(true)
            viewModel.saveSkipIntro(false)
        } else {
            viewModel.saveSkipEnding(false)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false // 取消下划线
    }
}
