/*
 * Runs a queued task's work, then posts its outcome to the loop handler so it is delivered there.
 */
package com.uncopt.android.task

import com.uncopt.safe

internal class AbstractLoopQueueRunnable<T : Any>(
    private val loop: AbstractLoop,
    val failure: (Boolean) -> Unit,
    val success: (T) -> Unit,
    val post: (Runnable) -> Unit,
    val run: () -> T?,
) : (Runnable) -> Unit {

    override fun invoke(abt: Runnable) {
        val result = safe { run() }
        // Read right after run on the same thread, so the callback can tell cancellation from
        // plain failure.
        val canceled = Aborted.get()
        loop.loopHandler.post(Runnable(AbstractLoopQueueCallback(this, canceled, result, abt)))
    }
}
