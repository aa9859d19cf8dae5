/*
 * Provides a view model whose UnAvailableRepository is created on the first read of repository and
 * then reused.
 */
package com.solmevik.daqiantvpro.ui.main

import com.nornelix.base.base.BaseViewModel
import kotlin.Lazy
import repository.UnAvailableRepository

class UnAvailableViewModel : BaseViewModel() {
    companion object{
        const val TAG = "UnAvailableViewModel"
    }

    private val repositoryLazy: Lazy<UnAvailableRepository> = lazy {
        UnAvailableRepository()
    }
    val repository by repositoryLazy
}
