/*
 * Calls the delegate's public pipeOut(File, String, boolean) by reflection when invoked.
 */
package com.uncopt.android.filebrowser.sdk

import java.io.File

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectPipeOut(
    private val delegate: Any,
    private val uri: String,
    private val su: Boolean,
    private val pipe: File
  ) : () -> Unit {
  override fun invoke() {
    val m =
        delegate.javaClass.getMethod(
            "pipeOut", File::class.java, String::class.java, Boolean::class.javaPrimitiveType)
    // The return value is dropped, and exceptions thrown inside pipeOut arrive wrapped in
    // InvocationTargetException.
    m.invoke(delegate, pipe, uri, su)
  }
}
