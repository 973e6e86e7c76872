/*
 * Calls TaskObject.run, where the !! turns a null result into a NullPointerException.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueTaskObjectRun(private val taskObject: TaskObject) : () -> String {

    override fun invoke(): String {
        return taskObject.run()!!
    }
}
