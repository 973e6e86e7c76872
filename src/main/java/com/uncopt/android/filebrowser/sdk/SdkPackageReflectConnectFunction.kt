/*
 * Invokes the delegate's public no-argument connect() method by reflection, ignoring any result.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectConnectFunction(private val delegate: Any) : Function0<Unit> {

    override fun invoke() {
        delegate::class.java.getMethod("connect").invoke(delegate)
    }

}
