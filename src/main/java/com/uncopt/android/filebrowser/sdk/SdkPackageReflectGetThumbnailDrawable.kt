/*
 * Calls the delegate's public getThumbnailDrawable(Context, String, int) by reflection when
 * invoked.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.graphics.drawable.Drawable

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectGetThumbnailDrawable(
    private val context: Context, private val pos: Int, private val key: String,
    private val delegate: Any
) :
    () -> Drawable? {
  override fun invoke(): Drawable? {
    val m = delegate.javaClass.getMethod("getThumbnailDrawable", Context::class.java, String::class.java, Int::class.java)
    // The key comes before pos here, unlike in the constructor, and a result that is null or not a
    // Drawable becomes null.
    return m.invoke(delegate, context, key, pos) as? Drawable
  }
}
