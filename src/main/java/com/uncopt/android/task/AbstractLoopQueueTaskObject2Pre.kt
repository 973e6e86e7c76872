/*
 * Wraps TaskObject2.pre as a function object that takes no arguments.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueTaskObject2Pre(private val taskObject: TaskObject2) : () -> Unit {

    override fun invoke() {
        taskObject.pre()
    }
}
