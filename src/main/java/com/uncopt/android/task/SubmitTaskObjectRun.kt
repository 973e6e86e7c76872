/*
 * Exposes TaskObject.run as a String producer; if run returns null, the !! operator throws
 * NullPointerException.
 */
package com.uncopt.android.task

private class SubmitTaskObjectRun(val taskObject: TaskObject) : () -> String {
    override fun invoke(): String {
        return taskObject.run()!!
    }
}
