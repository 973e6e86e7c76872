package com.uncopt.android.task

internal class AbstractLoopQueueTaskObject2Run<T : Any>(private val taskObject: TaskObject2<T>) : () -> T {

    override fun invoke(): T {
        // !! throws NullPointerException when run returns null, so T is never null.
        return taskObject.run()!!
    }
}
