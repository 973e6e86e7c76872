/*
 * Invokes the delegate's public no-argument changed() method by reflection, ignoring any result.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectChangedFunction(private val delegate: Any) : Function0<Unit> {

    override fun invoke() {
        delegate::class.java.getMethod("changed").invoke(delegate)
    }

}
