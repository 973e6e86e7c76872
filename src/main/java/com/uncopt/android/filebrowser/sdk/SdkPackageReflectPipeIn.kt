/*
 * Calls the delegate's public pipeIn(File, String, boolean, boolean) by reflection when invoked.
 */
package com.uncopt.android.filebrowser.sdk

import java.io.File

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectPipeIn(
    private val fork: Boolean,
    private val uri: String,
    private val pipe: File,
    private val delegate: Any,
    private val su: Boolean
  ) : () -> Unit {
  override fun invoke() {
    val m =
        delegate.javaClass.getMethod(
            "pipeIn", File::class.java, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
    // The arguments follow the method's order of pipe, uri, su and fork, not the constructor's
    // order; getMethod throws NoSuchMethodException if no such method exists.
    m.invoke(delegate, pipe, uri, su, fork)
  }
}
