package com.uncopt.android.task

import com.uncopt.safe

private class SubmitAction(val loop: AbstractLoop, val success: (Any) -> Unit, val task: () -> Any?, val failure: (Boolean) -> Unit, val post: (Runnable) -> Unit) : (Runnable) -> Unit {
    override fun invoke(abt: Runnable) {
        val result = safe {
            task.invoke()
        }
        // Read before posting, so the handler gets the value seen right after the task.
        val canceled = Aborted.get()
        // Outcome is reported on the loop handler; a null result counts as failure.
        loop.loopHandler.post {
            // The post hook always runs before success or failure.
            post(abt)
            if (null == result) {
                failure(canceled)
            } else {
                success(result)
            }
        }
    }
}
