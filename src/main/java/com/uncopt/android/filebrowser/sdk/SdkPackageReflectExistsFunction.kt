/*
 * Calls exists(String) on the delegate by reflection; the result is returned only if it is a
 * String, otherwise null.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectExistsFunction(private val uri: String, private val delegate: Any) : Function0<String?> {

    override fun invoke(): String? {
        return delegate::class.java.getMethod("exists", String::class.java).invoke(delegate, uri) as? String
    }

}
