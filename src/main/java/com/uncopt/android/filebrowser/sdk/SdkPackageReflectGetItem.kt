/*
 * Calls a public getItem(String, Integer, boolean) on the delegate by reflection each time it is
 * invoked, passing the stored values.
 */
package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectGetItem(
    private val stackId: Int?, private val uri: String, private val fast: Boolean,
    private val delegate: Any
) :
    () -> Any
{
  override fun invoke(): Any {
    // A boxed Integer is used, so a null stackId can be passed, and the call fails through !! if
    // getItem returns null.
    val m = delegate.javaClass.getMethod("getItem", String::class.java, java.lang.Integer::class.java, Boolean::class.javaPrimitiveType)
    return m.invoke(delegate, uri, stackId, fast)!!
  }
}
