package com.nornelix.base.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

/**
 * A screen whose layout is the ViewBinding it names; initData runs once the layout is set.
 */
abstract class BaseActivity<VB : ViewBinding> : FragmentActivity() {

    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding(javaClass, layoutInflater, null)
        setContentView(binding.root)
        initData()
    }

    open fun initData() {}
}
