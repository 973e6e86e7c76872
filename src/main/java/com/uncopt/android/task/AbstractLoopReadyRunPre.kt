/*
 * Calls the Ready task's pre step as a function object that takes no arguments.
 */
package com.uncopt.android.task

internal class AbstractLoopReadyRunPre<T : Any>(private val ready: AbstractLoop.Ready<T>) : () -> Unit {

    override fun invoke() {
        ready.task.pre()
    }
}
