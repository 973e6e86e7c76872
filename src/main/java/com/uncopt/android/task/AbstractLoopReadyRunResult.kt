/*
 * Produces the Ready task's run result and passes a null result through unchanged.
 */
package com.uncopt.android.task

internal class AbstractLoopReadyRunResult<T : Any>(private val ready: AbstractLoop.Ready<T>) : () -> T? {

    override fun invoke(): T? {
        return ready.task.run()
    }

}
