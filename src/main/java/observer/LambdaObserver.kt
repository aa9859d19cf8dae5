package observer

import androidx.lifecycle.Observer

/** An Observer that hands each value to [block]. [index] names the call site; every index behaves alike. */
class LambdaObserver<T>(private val block: (T) -> Unit, val index: Int) : Observer<T> {

    override fun onChanged(value: T) = block(value)
}
