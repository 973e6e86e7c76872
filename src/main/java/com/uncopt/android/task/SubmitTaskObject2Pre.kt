/*
 * Adapts a TaskObject2 to a no-argument function that calls its pre.
 */
package com.uncopt.android.task

private class SubmitTaskObject2Pre(val taskObject: TaskObject2) : () -> Unit {
    override fun invoke() {
        taskObject.pre()
    }
}
