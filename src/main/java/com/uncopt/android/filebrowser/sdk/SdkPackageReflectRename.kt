package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectRename(
    private val name: String,
    private val root: String,
    private val delegate: Any
  ) : () -> Any? {
  override fun invoke(): Any? {
    val m = delegate.javaClass.getMethod("rename", String::class.java, String::class.java)
    // Root precedes name, and the delegate's result is returned untyped.
    return m.invoke(delegate, root, name)
  }
}
