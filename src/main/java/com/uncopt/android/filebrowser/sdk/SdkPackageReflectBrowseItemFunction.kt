/*
 * Calls the delegate's five-argument browse(Object, byte, byte, int, ListAdapter) overload by
 * reflection, passing the item and the existing adapter, and returns the resulting ListAdapter.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.ListAdapter

class SdkPackageReflectBrowseItemFunction(private val sortBy: Byte, private val delegate: Any, private val item: Any, private val stackId: Int,
                                          private val displayAs: Byte, private val adapter: ListAdapter) : Function0<ListAdapter> {

    override fun invoke(): ListAdapter {
        // getMethod needs these parameter types to match the declared signature exactly, or it
        // throws NoSuchMethodException; the call passes item, displayAs, sortBy, stackId, adapter
        // in that order.
        return delegate::class.java.getMethod("browse",
                Any::class.java,
                Byte::class.javaPrimitiveType,
                Byte::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                ListAdapter::class.java).invoke(delegate, item, displayAs, sortBy, stackId, adapter) as ListAdapter
    }

}
