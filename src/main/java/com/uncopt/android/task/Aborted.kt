package com.uncopt.android.task

/**
 * Holds no state; abort status lives only in the thread name.
 */
object Aborted {
    // True when the current thread's name carries the abort marker suffix.
    fun get(): Boolean = Thread.currentThread().name.endsWith(abortName)
}
