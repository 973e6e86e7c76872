/*
 * Holds the arguments of a paste from a local File and runs it on the delegate when invoked,
 * giving the delegate's String result, or null for any other result. The method is looked up again
 * on every invoke, and exceptions from getMethod or from the call are not caught here.
 */
package com.uncopt.android.filebrowser.sdk

import java.io.File

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectPasteFile(
    private val file: File,
    private val sourceUriToDelete: String,
    private val delegate: Any,
    private val stackId: Int,
    private val targetParentUri: String,
    private val filename: String,
    private val id: Long
  ) : () -> String? {
  override fun invoke(): String? {
    // This paste overload takes a File as its third parameter and a String last instead of a
    // boolean.
    val m =
        delegate.javaClass.getMethod(
            "paste", java.lang.Long.TYPE, Integer.TYPE, File::class.java, String::class.java,
            String::class.java, String::class.java)
    // sourceUriToDelete is passed last.
    return m.invoke(delegate, id, stackId, file, targetParentUri, filename, sourceUriToDelete) as? String
  }
}
