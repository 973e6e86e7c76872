/*
 * Adapts a TaskObject to a no-argument function that calls its abort.
 */
package com.uncopt.android.task

private class SubmitTaskObjectAbort(val taskObject: TaskObject) : () -> Unit {
    override fun invoke() {
        taskObject.abort()
    }
}
