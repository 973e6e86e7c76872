/*
 * Forwards a runnable to TaskObject2.post, matching the queue's post signature.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueTaskObject2Post(private val taskObject: TaskObject2) : (Runnable) -> Unit {

    override fun invoke(it: Runnable) {
        taskObject.post(it)
    }
}
