/*
 * Finishes a Ready task by posting the abort runnable to it, then reporting its success or
 * failure.
 */
package com.uncopt.android.task

internal class AbstractLoopReadyRunComplete<T : Any>(
    private val ready: AbstractLoop.Ready<T>,
    private val abort: Runnable,
    private val result: T?,
    private val canceled: Boolean,
) : () -> Unit {

    override fun invoke() {
        ready.task.post(abort)
        // A null result reports failure together with the cancel flag.
        when (result) {
            null -> ready.task.failure(canceled)
            else -> ready.task.success(result)
        }
    }
}
