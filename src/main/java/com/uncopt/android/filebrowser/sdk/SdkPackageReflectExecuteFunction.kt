/*
 * Calls the delegate's execute(View, Object, ListAdapter) by reflection with the view, item and
 * adapter, and discards any result.
 */
package com.uncopt.android.filebrowser.sdk

import android.view.View
import android.widget.ListAdapter

class SdkPackageReflectExecuteFunction(private val item: Any, private val view: View,
                                       private val delegate: Any, private val adapter: ListAdapter) : Function0<Unit> {

    override fun invoke() {
        // The view comes before the item in the call, which differs from the constructor's order.
        delegate::class.java.getMethod("execute", View::class.java, Any::class.java, ListAdapter::class.java).invoke(delegate, view, item, adapter)
    }

}
