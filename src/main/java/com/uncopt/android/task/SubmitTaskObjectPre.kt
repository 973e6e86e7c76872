/*
 * Adapts a TaskObject to a no-argument function that calls its pre.
 */
package com.uncopt.android.task

private class SubmitTaskObjectPre(val taskObject: TaskObject) : () -> Unit {
    override fun invoke() {
        taskObject.pre()
    }
}
