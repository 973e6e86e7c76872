/*
 * Calls the public no-argument method named methodName on the delegate by reflection and returns
 * its raw result.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectFunction(private val delegate: Any, private val methodName: String) : Function0<Any?> {

    override fun invoke(): Any? {
        return delegate::class.java.getMethod(methodName).invoke(delegate)
    }
}
