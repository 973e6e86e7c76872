/*
 * Adapts a TaskObject to a Boolean callback that passes the canceled flag to failure.
 */
package com.uncopt.android.task

private class SubmitTaskObjectFailure(val taskObject: TaskObject) : (Boolean) -> Unit {
    override fun invoke(canceled: Boolean) {
        taskObject.failure(canceled)
    }
}
