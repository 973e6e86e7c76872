package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectMkdir(
    private val root: String, private val delegate: Any, private val name: String
) : () -> String? {
  override fun invoke(): String? {
    // Root goes first; both are String, so a swapped order would still match.
    val m = delegate.javaClass.getMethod("mkdir", String::class.java, String::class.java)
    return m.invoke(delegate, root, name) as? String
  }

}
