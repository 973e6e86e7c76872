/*
 * Adapts a TaskObject2 to a no-argument function that calls its abort.
 */
package com.uncopt.android.task

private class QueueTaskObject2Abort(val taskObject: TaskObject2) : () -> Unit {
    override fun invoke() {
        taskObject.abort()
    }
}
