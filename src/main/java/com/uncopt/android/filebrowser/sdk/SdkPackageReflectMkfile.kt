package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectMkfile(
    private val delegate: Any,
    private val root: String,
    private val name: String
  ) :
    () -> String? {
  override fun invoke(): String? {
    val m = delegate.javaClass.getMethod("mkfile", String::class.java, String::class.java)
    // Root precedes name; a null or non-String result comes back as null.
    return m.invoke(delegate, root, name) as? String
  }
}
