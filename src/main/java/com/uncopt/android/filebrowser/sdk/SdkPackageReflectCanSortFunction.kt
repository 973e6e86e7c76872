/*
 * Calls the delegate's canSort(String) by reflection with the uri; a null result throws on the
 * Boolean cast.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectCanSortFunction(private val uri: String, private val delegate: Any) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return delegate::class.java.getMethod("canSort", String::class.java).invoke(delegate, uri) as Boolean
    }

}
