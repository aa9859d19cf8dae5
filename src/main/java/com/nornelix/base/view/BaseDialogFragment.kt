package com.nornelix.base.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.nornelix.base.base.inflateBinding
import androidx.viewbinding.ViewBinding

/**
 * A dialog whose content is the ViewBinding it names; initView, then initData, run once the view
 * exists.
 */
abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {

    lateinit var binding: VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = inflateBinding(javaClass, inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    open fun initView() {}

    open fun initData() {}

    /** A touch outside the dialog closes it. */
    fun CanceledOnTouchOutside() {
        dialog?.setCanceledOnTouchOutside(true)
    }

    /** Back closes the dialog. */
    fun setBackEnable() {
        isCancelable = true
    }
}
