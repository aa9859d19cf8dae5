package com.nornelix.base.base

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import android.os.Bundle
import androidx.viewbinding.ViewBinding

/**
 * A BaseActivity with a view model whose toasts it shows. When the system reports low memory it
 * calls onLowMemoryRelease with the count of such reports and the memory still available (bytes).
 */
abstract class BaseMvvmActivity<VB : ViewBinding, VM : BaseViewModel> : BaseActivity<VB>() {

    abstract val viewModel: VM

    private var lowMemoryTimes = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.observeToasts(this, this)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            val info = ActivityManager.MemoryInfo()
            (getSystemService(ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
            onLowMemoryRelease(++lowMemoryTimes, info.availMem)
        }
    }

    open fun onLowMemoryRelease(times: Long, availableMemory: Long) {}
}
