/*
 * Wraps TaskObject.pre as a function object that takes no arguments.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueTaskObjectPre(private val taskObject: TaskObject) : () -> Unit {

    override fun invoke() {
        taskObject.pre()
    }
}
