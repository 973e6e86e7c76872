/*
 * Adapts a TaskObject to a Runnable callback by handing the Runnable to its post.
 */
package com.uncopt.android.task

private class SubmitTaskObjectPost(val taskObject: TaskObject) : (Runnable) -> Unit {
    override fun invoke(abort: Runnable) {
        taskObject.post(abort)
    }
}
