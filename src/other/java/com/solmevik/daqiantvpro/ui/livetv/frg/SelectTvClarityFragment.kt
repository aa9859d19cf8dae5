package com.solmevik.daqiantvpro.ui.livetv.frg

import adapter.ArrayItemAdapter
import android.os.Bundle
import android.os.Parcelable
import androidx.leanback.widget.e1_2
import channel.ClarityItemCallback
import channel.OnSelectClarityListener
import com.nornelix.base.view.BaseDialogFragment
import com.solmevik.daqiantvpro.databinding.FragmentSelectTvClarityBinding
import java.util.ArrayList
import layout.GlobalLayoutHandler
import presenter.ClarityPresenter

/**
 * Dialog that lists clarity options passed in through arguments.
 */
class SelectTvClarityFragment :
    BaseDialogFragment<FragmentSelectTvClarityBinding>() {

    var clarityList: ArrayList<*>? = null

    var clarityAdapter: ArrayItemAdapter? = null

    var selectClarityListener: OnSelectClarityListener? = null


    override fun initData() {
        // This does nothing until initView has created the adapter.
        clarityAdapter?.addAll(0, clarityList)
    }

    override fun initView() {
        clarityAdapter = ArrayItemAdapter(ClarityPresenter(ClarityItemCallback(this)))
        binding.vgv.adapter = e1_2(clarityAdapter)
        binding.vgv.viewTreeObserver?.addOnGlobalLayoutListener(GlobalLayoutHandler(this, 8))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getParcelableArrayList gives null when "param1" is absent.
            clarityList = it.getParcelableArrayList<Parcelable>("param1")
        }
    }

    /**
     * The listener is kept until it is replaced.
     */
    fun setOnSelectClarityListener(listener: OnSelectClarityListener) {
        this.selectClarityListener = listener
    }

}
