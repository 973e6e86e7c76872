/*
 * Adapts a TaskObject2 to a Boolean callback that passes the canceled flag to failure.
 */
package com.uncopt.android.task

private class QueueTaskObject2Failure(val taskObject: TaskObject2) : (Boolean) -> Unit {
    override fun invoke(canceled: Boolean) {
        taskObject.failure(canceled)
    }
}
