package com.uncopt.android.task

internal class AbstractLoopQueueTaskObject2Pre<T : Any>(private val taskObject: TaskObject2<T>) : () -> Unit {

    override fun invoke() {
        // Delegates to pre with no extra work.
        taskObject.pre()
    }
}
