/*
 * Calls the delegate's public link(String, String, boolean) by reflection when invoked, and drops
 * any return value.
 */
package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectLink(
    private val delegate: Any,
    private val linkUri: String,
    private val symbolic: Boolean,
    private val targetUri: String
  ) : () -> Unit {
  override fun invoke() {
    val m = delegate.javaClass.getMethod("link", String::class.java, String::class.java, Boolean::class.javaPrimitiveType)
    // The order is linkUri, then targetUri, then the symbolic flag.
    m.invoke(delegate, linkUri, targetUri, symbolic)
  }
}
