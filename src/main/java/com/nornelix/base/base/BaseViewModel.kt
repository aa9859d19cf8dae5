package com.nornelix.base.base

import account.UserManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.nornelix.base.exption.HandleException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    /** A message the screen shows as a toast. */
    val toastStr = MutableLiveData<String?>()

    /** A message the screen shows as a toast in the middle of the screen. */
    val toastCenterStr = MutableLiveData<String?>()

    /** Loading state posted by the launch blocks that show one. */
    val loadingStr = MutableLiveData<String?>()

    fun isLogin(): Boolean = !UserManager.getUser()?.token.isNullOrEmpty()

    /**
     * Runs [block] in the view model's scope. A failure goes to [error] as a HandleException;
     * [complete] runs at the end either way. The two flags ask for a loading dialog, which a TV
     * screen here does not show.
     */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        error: suspend (HandleException) -> Unit = {},
        complete: suspend () -> Unit = {},
        isShowDialog: Boolean = true,
        isEnableDialog: Boolean = true,
    ): Job = viewModelScope.launch { runBlock(block, error, complete) }

    /** The same, tied to [owner]'s lifecycle instead of the view model's. */
    fun launch(
        owner: LifecycleOwner,
        block: suspend CoroutineScope.() -> Unit,
        error: suspend (HandleException) -> Unit = {},
        complete: suspend () -> Unit = {},
        isShowDialog: Boolean = true,
        isEnableDialog: Boolean = true,
    ): Job = owner.lifecycleScope.launch { runBlock(block, error, complete) }

    private suspend fun CoroutineScope.runBlock(
        block: suspend CoroutineScope.() -> Unit,
        error: suspend (HandleException) -> Unit,
        complete: suspend () -> Unit,
    ) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            error(HandleException.from(e))
        } finally {
            complete()
        }
    }
}
