/*
 * Calls contains(String) on the delegate by reflection with the uri and casts the result to
 * Boolean.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectContainsFunction(private val uri: String, private val delegate: Any) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return delegate::class.java.getMethod("contains", String::class.java).invoke(delegate, uri) as Boolean
    }

}
