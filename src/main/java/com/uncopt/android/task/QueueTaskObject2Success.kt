/*
 * Adapts a TaskObject2 to a non-null result callback that passes each result to success.
 */
package com.uncopt.android.task

private class QueueTaskObject2Success(val taskObject: TaskObject2) : (Any) -> Unit {
    override fun invoke(result: Any) {
        taskObject.success(result)
    }
}
