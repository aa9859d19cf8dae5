package common

import com.nornelix.base.exption.HandleException

/**
 * The error callback of a view-model launch whose failure needs nothing more: the block's own
 * result handling has done what there is to do. [arity] and [index] name the call site.
 */
class LaunchErrorHandler(private val arity: Int, private val continuation: Any?, private val index: Int) :
    suspend (HandleException) -> Unit {
    override suspend fun invoke(e: HandleException) {}
}

/** The completion callback of a view-model launch that has nothing to finish. */
class LaunchCompletionHandler(private val arity: Int, private val continuation: Any?, private val index: Int) :
    suspend () -> Unit {
    override suspend fun invoke() {}
}
