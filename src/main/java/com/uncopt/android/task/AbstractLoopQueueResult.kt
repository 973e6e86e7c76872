/*
 * Wraps the queue's run function as a plain producer of the task result.
 */
package com.uncopt.android.task

internal class AbstractLoopQueueResult<T : Any>(private val queue: AbstractLoopQueueRunnable<T>) : () -> T? {

    override fun invoke(): T? {
        return queue.run()
    }
}
