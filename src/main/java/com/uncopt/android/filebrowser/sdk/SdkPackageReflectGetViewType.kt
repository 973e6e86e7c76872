package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectGetViewType(
    private val displayAs: Byte,
    private val item: Any?,
    private val delegate: Any
  ) :
    () -> Int {
  override fun invoke(): Int {
    val m = delegate.javaClass.getMethod("getViewType", Any::class.java, Byte::class.javaPrimitiveType)
    // Hard cast: a null or non-Integer result throws rather than defaulting.
    val viewType = m.invoke(delegate, item, displayAs) as Int
    return viewType
  }
}
