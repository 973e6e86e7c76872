/*
 * Calls the delegate's public getView(Object, int, View, byte) by reflection, using the stored
 * arguments, when invoked.
 */
package com.uncopt.android.filebrowser.sdk

import android.view.View

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectGetView(
    private val delegate: Any,
    private val convertView: View?,
    private val displayAs: Byte,
    private val position: Int,
    private val item: Any?
) : () -> View? {

  override fun invoke(): View? {
    val m = delegate.javaClass.getMethod("getView", Any::class.java, Int::class.javaPrimitiveType, View::class.java, Byte::class.javaPrimitiveType)
    // A result that is null or not a View is returned as null.
    return m.invoke(delegate, item, position, convertView, displayAs) as? View
  }
}
