/*
 * Calls the delegate's public listFiles(String, Comparator) by reflection, passing uri and the
 * comparator.
 */
package com.uncopt.android.filebrowser.sdk

import java.util.Comparator

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectListFiles(
    private val delegate: Any,
    private val uri: String,
    private val sort: Comparator<*>
  ): () -> List<String>? {

  override fun invoke(): List<String>? {
    val m = delegate.javaClass.getMethod("listFiles", String::class.java, Comparator::class.java)
    // Only the List type is checked at runtime, not its elements, and any other result becomes
    // null.
    val fileUris = m.invoke(delegate, uri, sort) as? List<String>
    return fileUris
  }
}
