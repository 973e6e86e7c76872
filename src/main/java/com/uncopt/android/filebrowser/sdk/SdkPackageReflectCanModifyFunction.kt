/*
 * Calls canModify(Object) on the delegate by reflection; the safe cast turns a null or non-Boolean
 * result into null.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectCanModifyFunction(private val delegate: Any, private val parent: Any) : Function0<Boolean?> {

    override fun invoke(): Boolean? {
        return delegate::class.java.getMethod("canModify", Any::class.java).invoke(delegate, parent) as? Boolean
    }

}
