/*
 * Holds the arguments of a paste between two uris and performs it on the delegate when invoked.
 * The method is looked up again on every invoke and no exception is caught, so a missing method or
 * a failing delegate reaches the caller. Any non-String result becomes null through as?.
 */
package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectPasteUri(
    private val sourceUri: String,
    private val filename: String,
    private val id: Long,
    private val stackId: Int,
    private val cut: Boolean,
    private val delegate: Any,
    private val targetParentUri: String
  ) : () -> String? {
  override fun invoke(): String? {
    // The signature is long, int, three Strings, boolean; the File-taking paste overload is a
    // separate method.
    val m =
        delegate.javaClass.getMethod(
            "paste", java.lang.Long.TYPE, Integer.TYPE, String::class.java, String::class.java,
            String::class.java, Boolean::class.javaPrimitiveType)
    // Arguments follow that signature, not the constructor's order.
    return m.invoke(delegate, id, stackId, sourceUri, targetParentUri, filename, cut) as? String
  }
}
