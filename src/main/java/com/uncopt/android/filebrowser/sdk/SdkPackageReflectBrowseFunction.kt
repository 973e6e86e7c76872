/*
 * Calls the delegate's public browse(byte, byte, int) by reflection and returns the result as a
 * ListAdapter, throwing if the result is null or of another type.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.ListAdapter

class SdkPackageReflectBrowseFunction(private val sortBy: Byte, private val delegate: Any, private val displayAs: Byte, private val stackId: Int) : Function0<ListAdapter> {

    override fun invoke(): ListAdapter {
        // Arguments go in the order displayAs, sortBy, stackId, which differs from the
        // constructor's order.
        return delegate::class.java.getMethod("browse",
                Byte::class.javaPrimitiveType,
                Byte::class.javaPrimitiveType,
                Int::class.javaPrimitiveType).invoke(delegate, displayAs, sortBy, stackId) as ListAdapter
    }
}
