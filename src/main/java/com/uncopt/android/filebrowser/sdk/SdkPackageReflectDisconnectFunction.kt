/*
 * Invokes the delegate's public no-argument disconnect() method by reflection, ignoring any
 * result.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectDisconnectFunction(private val delegate: Any) : Function0<Unit> {

    override fun invoke() {
        delegate::class.java.getMethod("disconnect").invoke(delegate)
    }

}
