/*
 * Creates numbered, prefixed threads that set their own Android scheduling priority before running
 * the task.
 */
package com.uncopt.android.task

import android.os.Process
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class TaskThreadFactory(val prefix: String, val priority: Int) : ThreadFactory {

  private val n = AtomicInteger(0)

  override fun newThread(r: Runnable): Thread {
    return object : Thread(prefix + " # " + n.incrementAndGet()) {
      override fun run() {
        // Done inside run because myTid identifies the calling thread, which here is the new
        // thread.
        Process.setThreadPriority(Process.myTid(), this@TaskThreadFactory.priority)
        r.run()
      }
    }
  }
}
