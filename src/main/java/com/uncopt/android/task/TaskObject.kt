/*
 * Declares the task callbacks; run may return null, but success takes a non-null String.
 */
package com.uncopt.android.task

/**
 * A task run by the loop: pre and post on the main thread, run on a worker, then success or failure.
 */
interface TaskObject {
    fun run(): String?
    fun pre()
    fun post(abort: Runnable?)
    fun success(s: String)
    fun failure(canceled: Boolean)
    fun abort()
}
