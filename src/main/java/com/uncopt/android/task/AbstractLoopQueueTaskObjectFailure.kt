/*
 * Forwards the cancel flag to TaskObject.failure, matching the queue's failure signature.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueTaskObjectFailure(private val taskObject: TaskObject) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        taskObject.failure(it)
    }
}
