/*
 * Not a subtype of TaskObject; run may return null, but success takes non-null Any.
 */
package com.uncopt.android.task

/**
 * A TaskObject whose run gives any result.
 */
interface TaskObject2 {
    fun run(): Any?
    fun pre()
    fun post(abort: Runnable?)
    fun success(a: Any)
    fun failure(canceled: Boolean)
    fun abort()
}
