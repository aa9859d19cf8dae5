/*
 * Subclasses supply the view model through getViewModel; its toasts follow the dialog view's
 * lifecycle.
 */
package com.nornelix.base.view

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import com.nornelix.base.base.BaseViewModel
import com.nornelix.base.base.observeToasts

/** A BaseDialogFragment with a view model whose toasts it shows. */
abstract class BaseDialogMvvmFragment<VB : ViewBinding, VM : BaseViewModel> : BaseDialogFragment<VB>() {

    abstract fun getViewModel(): VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs before super calls initView and initData, so the observers exist before those
        // hooks post anything.
        getViewModel().observeToasts(viewLifecycleOwner, requireContext())
        super.onViewCreated(view, savedInstanceState)
    }
}
