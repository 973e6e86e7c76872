/*
 * Forwards a runnable to TaskObject.post, matching the queue's post signature.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueTaskObjectPost(private val taskObject: TaskObject) : (Runnable) -> Unit {

    override fun invoke(it: Runnable) {
        taskObject.post(it)
    }
}
