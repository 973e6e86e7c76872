/*
 * Adapts a TaskObject2 to a Runnable callback by handing the Runnable to its post.
 */
package com.uncopt.android.task

private class SubmitTaskObject2Post(val taskObject: TaskObject2) : (Runnable) -> Unit {
    override fun invoke(abort: Runnable) {
        taskObject.post(abort)
    }
}
