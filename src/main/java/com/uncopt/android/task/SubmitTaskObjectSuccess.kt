/*
 * Adapts a TaskObject to a String callback that passes each result to success.
 */
package com.uncopt.android.task

private class SubmitTaskObjectSuccess(val taskObject: TaskObject) : (String) -> Unit {
    override fun invoke(result: String) {
        taskObject.success(result)
    }
}
