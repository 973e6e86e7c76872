/*
 * Forwards each TaskObject call to delegate directly when it is one, otherwise to a public method
 * of the same name and parameter types found by reflection. Reflective failures surface
 * differently per method.
 */
package com.uncopt.android.task

import com.uncopt.safe

// Adapts any object exposing TaskObject-like methods, calling them through reflection when it is not a TaskObject.
class TaskObjectWrapper(val delegate: Any) : TaskObject {
    override fun run(): String? {
        return if (delegate is TaskObject) {
            delegate.run()
        } else {
            try {
                delegate::class.java.getMethod("run").invoke(delegate) as? String
            } catch (e: Exception) {
                // Any exception, such as a missing method or one thrown inside run, gives null.
                null
            }
        }
    }
    /**
     * The block ends in Unit so success yields non-null; a null from safe becomes
     * NullPointerException.
     */
    override fun pre(): Unit = if (delegate is TaskObject) delegate.pre() else safe { delegate::class.java.getMethod("pre").invoke(delegate); Unit } ?: throw NullPointerException()
    override fun post(abort: Runnable?): Unit = if (delegate is TaskObject) delegate.post(abort) else safe { delegate::class.java.getMethod("post", Runnable::class.java).invoke(delegate, abort); Unit } ?: throw NullPointerException()
    override fun success(s: String): Unit = if (delegate is TaskObject) delegate.success(s) else safe { delegate::class.java.getMethod("success", String::class.java).invoke(delegate, s); Unit } ?: throw NullPointerException()
    /**
     * Boolean::class.java is primitive boolean, matching failure(boolean).
     */
    override fun failure(canceled: Boolean): Unit = if (delegate is TaskObject) delegate.failure(canceled) else safe { delegate::class.java.getMethod("failure", Boolean::class.java).invoke(delegate, canceled); Unit } ?: throw NullPointerException()
    /**
     * Here a null from safe is ignored.
     */
    override fun abort() { if (delegate is TaskObject) delegate.abort() else safe { delegate::class.java.getMethod("abort").invoke(delegate) } }
}
