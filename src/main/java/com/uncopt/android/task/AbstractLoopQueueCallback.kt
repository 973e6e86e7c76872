/*
 * Delivers a finished queued task's outcome from the loop handler, after first passing the abort
 * runnable to the queue's post.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueCallback<T : Any>(
    private val queue: AbstractLoopQueueRunnable<T>,
    private val canceled: Boolean,
    private val result: T?,
    private val abt: Runnable,
) : () -> Unit {

    override fun invoke() {
        queue.post(abt)
        // A null result counts as failure, and the cancel flag goes with it.
        when (result) {
            null -> queue.failure(canceled)
            else -> queue.success(result)
        }
    }
}
