/*
 * Hands the abort runnable to Ready.run, as a function object that takes one argument.
 */
package com.uncopt.android.task

internal class AbstractLoopReadySubmitRun<T : Any>(private val ready: AbstractLoop.Ready<T>) : (Runnable) -> Unit {

    override fun invoke(abort: Runnable) {
        ready.run(abort)
    }
}
