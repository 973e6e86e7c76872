/*
 * Calls addItem(Object) by reflection on the delegate's runtime class with the held item, and
 * drops any return value.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectAddItemFunction(private val item: Any, private val delegate: Any) : Function0<Unit> {

    override fun invoke() {
        delegate::class.java.getMethod("addItem", Any::class.java).invoke(delegate, item)
    }

}
