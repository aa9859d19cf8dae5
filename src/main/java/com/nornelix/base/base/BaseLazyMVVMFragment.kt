package com.nornelix.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * A page whose work starts in lazyInit, on the first resume of each view: in a pager that resumes
 * only the current page, when the page is first shown.
 */
abstract class BaseLazyMVVMFragment<VB : ViewBinding, VM : BaseViewModel> : Fragment() {

    lateinit var binding: VB

    abstract val viewModel: VM

    private var initialized = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = inflateBinding(javaClass, inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.observeToasts(viewLifecycleOwner, requireContext())
    }

    override fun onResume() {
        super.onResume()
        if (!initialized) {
            initialized = true
            lazyInit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        initialized = false
    }

    abstract fun lazyInit()
}
