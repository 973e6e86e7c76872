/*
 * Adapts any object to TaskObject2: a delegate already implementing it is called directly, and any
 * other has each call forwarded to its public method of the same name and parameter types through
 * reflection.
 */
package com.uncopt.android.task

import com.uncopt.safe

class TaskObject2Wrapper(val delegate:Any) : TaskObject2 {

    // Reflection Interface Wrapping

    override fun run(): Any? {
        var a:Any? = null
        // On the reflective path any exception, such as a missing run method, is swallowed and run
        // returns null.
        if(delegate is TaskObject2) a=delegate.run()
        else {
            try {
                val method = delegate.javaClass.getMethod("run")
                a = method.invoke(delegate)
            } catch (e: Exception) {
            }
        }
        return a
    }

    override fun pre() {
        if(delegate is TaskObject2) delegate.pre()
        else safe {
            val method = delegate.javaClass.getMethod("pre")
            method.invoke(delegate)
            // Ending on Unit gives the block a non-null value for the !! after safe.
            Unit
        }!!
    }

    override fun post(abort: Runnable?) {
        if(delegate is TaskObject2) delegate.post(abort)
        else safe {
            val method = delegate.javaClass.getMethod("post", Runnable::class.java)
            method.invoke(delegate, abort)
            Unit
        }!!
    }

    override fun success(a: Any) {
        if(delegate is TaskObject2) delegate.success(a)
        else safe {
            // Any::class.java is java.lang.Object, so only success(Object) matches.
            val method = delegate.javaClass.getMethod("success", Any::class.java)
            method.invoke(delegate, a)
            Unit
        }!!
    }

    override fun failure(canceled: Boolean) {
        if(delegate is TaskObject2) delegate.failure(canceled)
        else safe {
            // Boolean::class.java is primitive boolean, so failure(boolean) matches but
            // failure(Boolean) does not.
            val method = delegate.javaClass.getMethod("failure", Boolean::class.java)
            method.invoke(delegate, canceled)
            Unit
        }!!
    }

    override fun abort() {
        if(delegate is TaskObject2) delegate.abort()
        else safe {
            val method = delegate.javaClass.getMethod("abort")
            // Unlike the other callbacks, this block's result is not forced with !!.
            method.invoke(delegate)
        }
    }
}
