/*
 * Exposes TaskObject2.run as a producer of a non-null result; if run returns null, the !! operator
 * throws NullPointerException.
 */
package com.uncopt.android.task

private class SubmitTaskObject2Run(val taskObject: TaskObject2) : () -> Any {
    override fun invoke(): Any {
        return taskObject.run()!!
    }
}
