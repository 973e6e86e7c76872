package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectRm(
    private val recursive: Boolean,
    private val uri: String,
    private val delegate: Any
  ) : () -> Unit {
  override fun invoke() {
    val m = delegate.javaClass.getMethod("rm", String::class.java, Boolean::class.javaPrimitiveType)
    // recursive maps to a primitive boolean; any result from the delegate is discarded.
    m.invoke(delegate, uri, recursive)
  }
}
