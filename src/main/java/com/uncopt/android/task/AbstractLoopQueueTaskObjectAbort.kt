/*
 * Wraps TaskObject.abort as a function object that takes no arguments.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueTaskObjectAbort(private val taskObject: TaskObject) : () -> Unit {

    override fun invoke() {
        taskObject.abort()
    }
}
