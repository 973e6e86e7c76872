/*
 * Passes the display mode byte to the delegate's setDisplayAs(byte) by reflection, ignoring any
 * return value.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectDisplayListFunction(private val displayAsByte: Byte, private val delegate: Any) : Function0<Unit> {

    override fun invoke() {
        delegate::class.java.getMethod("setDisplayAs", Byte::class.javaPrimitiveType).invoke(delegate, displayAsByte)
    }

}
