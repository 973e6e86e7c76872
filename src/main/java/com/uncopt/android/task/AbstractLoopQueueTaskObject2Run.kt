package com.uncopt.android.task

internal class AbstractLoopQueueTaskObject2Run(private val taskObject: TaskObject2) : () -> Any {

    override fun invoke(): Any {
        // !! throws NullPointerException when run returns null, so the result is never null.
        return taskObject.run()!!
    }
}
