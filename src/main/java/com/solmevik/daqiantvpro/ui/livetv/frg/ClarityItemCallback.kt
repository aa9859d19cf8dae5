package com.solmevik.daqiantvpro.ui.livetv.frg

import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.presenter.SelectTvClarityPresenter

/** A chosen clarity goes to the dialog's listener, and the dialog closes. */
class ClarityItemCallback(private val fragment: SelectTvClarityFragment) : SelectTvClarityPresenter.ClarityListener {

    override fun onClarityClick(video: MovieResult.VideoBean) {
        fragment.selectClarityListener?.onSelectClarity(video)
        fragment.dismiss()
    }
}
