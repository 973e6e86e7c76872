package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectParentUri(private val delegate: Any, private val uri: String) :
    () -> String? {
  override fun invoke(): String? {
    val m = delegate.javaClass.getMethod("parentUri", String::class.java)
    // Null whenever the delegate returns null or a non-String value.
    return m.invoke(delegate, uri) as? String
  }
}
