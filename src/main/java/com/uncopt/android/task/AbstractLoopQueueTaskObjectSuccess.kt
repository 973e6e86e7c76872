/*
 * Passes a String result to TaskObject.success, matching the queue's success signature.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueTaskObjectSuccess(private val taskObject: TaskObject) : (String) -> Unit {

    override fun invoke(it: String) {
        taskObject.success(it)
    }
}
