/*
 * Runs tasks on a fixed pool of size threads with an unbounded queue, and lets JobRunnable tasks
 * hook in: each gets its worker thread before running and a call after finishing, both ahead of
 * the base hooks.
 */
package com.uncopt.android.task

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TaskPoolExecutor(size: Int, factory: ThreadFactory) :
  ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(), factory) {

  override fun beforeExecute(t: Thread?, r: Runnable?) {
    if (t != null && r is JobRunnable)
      r.beforeExecute(t)
    super.beforeExecute(t, r)
  }

  override fun afterExecute(r: Runnable?, t: Throwable?) {
    if (r is JobRunnable)
      r.afterExecute()
    super.afterExecute(r, t)
  }

}
