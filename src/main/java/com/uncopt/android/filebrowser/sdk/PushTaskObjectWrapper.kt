/*
 * Adapts any object to PushTaskObject. When the delegate already implements the interface, each
 * call is forwarded directly. Otherwise the public no-argument method with the same name is found
 * and invoked by reflection, and its result is cast to the expected type.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.ListAdapter
import com.uncopt.safe

/**
 * Wraps an object that looks like a PushTaskObject.
 */
class PushTaskObjectWrapper(val delegate: Any) : PushTaskObject {

    override fun getUri(): String {
        return if (delegate is PushTaskObject) {
            delegate.getUri()
        } else {
            // The !! turns a null result from safe into a NullPointerException.
            safe { delegate.javaClass.getMethod("getUri").invoke(delegate) as String }!!
        }
    }

    override fun getStackId(): Int {
        return if (delegate is PushTaskObject) {
            delegate.getStackId()
        } else {
            safe { delegate.javaClass.getMethod("getStackId").invoke(delegate) as Int }!!
        }
    }

    override fun run(): ListAdapter {
        return if (delegate is PushTaskObject) {
            delegate.run()
        } else {
            safe { delegate.javaClass.getMethod("run").invoke(delegate) as ListAdapter }!!
        }
    }

    override fun success() {
        if (delegate is PushTaskObject) {
            delegate.success()
        } else {
            safe {
                delegate.javaClass.getMethod("success").invoke(delegate)
                // Method.invoke returns null for a void method, so Unit gives the block a non-null
                // value and !! does not throw.
                Unit
            }!!
        }
    }

}
