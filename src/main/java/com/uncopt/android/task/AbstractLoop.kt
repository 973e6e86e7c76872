/*
 * Runs work on one of four thread pools and delivers each job's callbacks through a single loop
 * Handler. The Task and TaskObject helpers all forward to submit or queue. Those post pre to the
 * handler, hand a job to the pool that async picks, and return the abort Runnable that submitJob
 * gets from its JobRunnable. Inside the job, the run result and the Aborted flag decide whether
 * success or failure is posted, and post always follows. Ready links tasks backwards into a chain
 * that one pool job runs front to back.
 */
package com.uncopt.android.task

import android.os.Handler
import com.uncopt.safe
import java.util.concurrent.ThreadPoolExecutor

abstract class AbstractLoop {
    abstract val backgroundPriorityThreadPool: ThreadPoolExecutor
    abstract val normalPriorityThreadPool: ThreadPoolExecutor
    abstract val highPriorityThreadPool: ThreadPoolExecutor
    /**
     * Every pre, success, failure and post callback is posted here, so they run on this handler's
     * thread rather than on a pool thread.
     */
    internal abstract val loopHandler: Handler

    /**
     * It's used in submit(...) and queue(...)
     */
    abstract val queueThreadPool: ThreadPoolExecutor

    /**
     * Starts a chain: prev is null, so this task is the first to run.
     */
    fun <T> ready(task: Task<T>) = Ready(null, task)
    fun <T> ready(
            run: () -> T,
            pre: () -> Unit = {},
            post: (abort: Runnable) -> Unit = {},
            success: (result: T) -> Unit = {},
            failure: (canceled: Boolean) -> Unit = {}
    ) = ready(Task(run, pre, post, success, failure))

    /**
     * Goes only by the thread name prefix. A thread named "UNCOPT_TASK_3" gives true, "main" gives
     * false, and a null thread gives false.
     */
    fun ownsThread(thread: Thread?=Thread.currentThread()) = thread?.name?.startsWith("UNCOPT_TASK_") ?: false

    /**
     * A logical part of submit and queue methods
     */
    fun ThreadPoolExecutor.submitJob(f: (abort: Runnable) -> Unit, abort: () -> Unit): Runnable {
        // The Runnable returned below comes from this wrapper's abort(), not from the executor, so
        // callers cancel through JobRunnable.
        val task = JobRunnable(f, abort)
        execute(task)
        return task.abort()
    }

    /**
     * A logical part of submit and queue methods
     */
    private fun async(priority: Priority, action: (abort: Runnable) -> Unit, aborted: () -> Unit) = when(priority) {
        Priority.HIGH -> highPriorityThreadPool.submitJob(action, aborted)
        Priority.NORMAL -> normalPriorityThreadPool.submitJob(action, aborted)
        Priority.QUEUE -> queueThreadPool.submitJob(action, aborted)
        else -> backgroundPriorityThreadPool.submitJob(action, aborted)
    }

    /**
     * Instant execution.
     *
     * @return the job's abort runnable.
     */
    fun <T> submit(
            run: () -> T,
            pre: () -> Unit = {},
            post: (abort: Runnable) -> Unit = {},
            success: (result: T) -> Unit = {},
            failure: (canceled: Boolean) -> Unit = {},
            abort: () -> Unit = {},
            priority: Priority = Priority.BACKGROUND
    ): Runnable {
        // pre is posted before the job reaches the pool, so its message is queued on the handler
        // ahead of this job's success or failure message.
        loopHandler.post {
            pre()
        }
        return async(priority, { abortRunnable ->
            val result = safe(run)
            // The flag is read on the worker thread right after run, and only the captured value
            // goes into the posted block.
            val canceled = Aborted.get()
            loopHandler.post {
                if (!canceled && result != null) success(result) else failure(canceled)
                post(abortRunnable)
            }
        }, abort)
    }

    /**
     * Scheduled execution
     */
    fun <T> queue(
            run: () -> T,
            pre: () -> Unit = {},
            post: (abort: Runnable) -> Unit = {},
            success: (result: T) -> Unit = {},
            failure: (canceled: Boolean) -> Unit = {},
            abort: () -> Unit = {}
    ): Runnable {
        // Same flow as submit, except the pool is always queueThreadPool.
        loopHandler.post { pre() }
        return async(Priority.QUEUE, { abortRunnable ->
            val result = safe(run)
            val canceled = Aborted.get()
            loopHandler.post {
                if (!canceled && result != null) success(result) else failure(canceled)
                post(abortRunnable)
            }
        }, abort)
    }

    /**
     * Instant execution.
     *
     * @return the job's abort runnable.
     */
    fun <T> submitTask(task: Task<T>, priority: Priority = Priority.BACKGROUND): Runnable =
            submit(task.run, task.pre, task.post, task.success, task.failure, task.abort, priority)

    /**
     * Scheduled execution
     */
    fun <T> queueTask(task: Task<T>): Runnable =
            queue(task.run, task.pre, task.post, task.success, task.failure, task.abort)

    /**
     * Instant execution.
     *
     * @return the job's abort runnable.
     */
    fun submitTaskObject(taskObject: TaskObject, priority: Priority = Priority.BACKGROUND): Runnable = submit(
            { taskObject.run()!! },
            { taskObject.pre() },
            { taskObject.post(it) },
            { taskObject.success(it) },
            { taskObject.failure(it) },
            { taskObject.abort() },
            priority
    )

    /**
     * Instant execution.
     *
     * @return the job's abort runnable.
     */
    fun submitTaskObject2(taskObject: TaskObject2, priority: Priority = Priority.BACKGROUND): Runnable = submit(
            { taskObject.run()!! },
            { taskObject.pre() },
            { taskObject.post(it) },
            { taskObject.success(it) },
            { taskObject.failure(it) },
            { taskObject.abort() },
            priority
    )

    /**
     * Scheduled execution
     */
    fun queueTaskObject(taskObject: TaskObject): Runnable = queue(
            { taskObject.run()!! },
            { taskObject.pre() },
            { taskObject.post(it) },
            { taskObject.success(it) },
            { taskObject.failure(it) },
            { taskObject.abort() }
    )

    /**
     * Scheduled execution
     */
    fun queueTaskObject2(taskObject: TaskObject2): Runnable = queue(
            { taskObject.run()!! },
            { taskObject.pre() },
            { taskObject.post(it) },
            { taskObject.success(it) },
            { taskObject.failure(it) },
            { taskObject.abort() }
    )

    /**
     * Each Ready points at the one created before it. For ready(a).ready(b).ready(c).submit(), run
     * recurses from c back to a, then executes a, b and c in that order inside one pool job.
     */
    inner class Ready<T>(val prev: Ready<*>?, val task: Task<T>) {
        // Runs the previous tasks of the chain first, then this one
        internal fun run(abort: Runnable) {
            // Checked on entry and again after the earlier tasks. When set, this task (and, on
            // entry, all earlier ones) is skipped and none of its callbacks are posted.
            if (!Aborted.get()) {
                if (prev != null) {
                    prev.run(abort)
                }
                // An abort raised while earlier links ran skips this link entirely, including its
                // pre.
                if (Aborted.get()) return
                // Unlike submit, pre is posted from the worker just before this link's run, not
                // before the job is queued.
                loopHandler.post { task.pre() }
                val result = safe { task.run() }
                val canceled = Aborted.get()
                loopHandler.post {
                    if (!canceled && result != null) task.success(result) else task.failure(canceled)
                    task.post(abort)
                }
            }
        }

        /**
         * Instant execution.
         *
         * @return the job's abort runnable.
         */
        fun submit(priority: Priority = Priority.BACKGROUND, abort: () -> Unit = {}
        ): Runnable = async(priority, { run(it) }, abort)

        // Appends a link. The receiver becomes prev, so the new task runs after every task already
        // in the chain.
        fun <T> ready(task: Task<T>) = Ready(this, task)
        fun <T> ready(
                run: () -> T,
                pre: () -> Unit = {},
                post: (abort: Runnable) -> Unit = {},
                success: (result: T) -> Unit = {}
        ) = ready(Task(run, pre, post, success))
    }
}
