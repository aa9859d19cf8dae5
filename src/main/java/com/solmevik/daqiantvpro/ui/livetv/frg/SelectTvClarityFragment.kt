/*
 * Shows a dialog listing clarity options passed in as a Parcelable list. onCreate reads the list
 * from arguments. initView builds the adapter with a ClarityItemCallback and adds a global layout
 * listener. initData copies the list into the adapter. The selection listener is set from outside
 * through setOnSelectClarityListener.
 */
package com.solmevik.daqiantvpro.ui.livetv.frg

import android.os.Bundle
import android.os.Parcelable
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import com.nornelix.base.view.BaseDialogFragment
import com.solmevik.daqiantvpro.databinding.FragmentSelectTvClarityBinding
import com.solmevik.daqiantvpro.presenter.SelectTvClarityPresenter
import java.util.ArrayList
import layout.GlobalLayoutHandler

class SelectTvClarityFragment :
    BaseDialogFragment<FragmentSelectTvClarityBinding>() {

    var clarityList: ArrayList<*>? = null

    var clarityAdapter: ArrayObjectAdapter? = null

    var selectClarityListener: OnSelectClarityListener? = null


    override fun initData() {
        // The items are inserted at index 0. If the adapter is still null, the safe call skips
        // this step and the list stays empty.
        clarityAdapter?.addAll(0, clarityList)
    }

    override fun initView() {
        clarityAdapter = ArrayObjectAdapter(SelectTvClarityPresenter(ClarityItemCallback(this)))
        binding.vgv.adapter = ItemBridgeAdapter(clarityAdapter)
        // The layout listener is added only if the view has a tree observer.
        binding.vgv.viewTreeObserver?.addOnGlobalLayoutListener(GlobalLayoutHandler(this, 8))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getParcelableArrayList returns null when "param1" is absent.
            clarityList = it.getParcelableArrayList<Parcelable>("param1")
        }
    }

    fun setOnSelectClarityListener(listener: OnSelectClarityListener) {
        this.selectClarityListener = listener
    }

}
