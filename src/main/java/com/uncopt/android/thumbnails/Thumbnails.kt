/*
 * Turns encoded image bytes into a drawable whose shorter side is 128 pixels. It first reads only
 * the bounds, then decodes at a power-of-two sample size to save memory, then scales to the exact
 * size.
 */
package com.uncopt.android.thumbnails

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

object Thumbnails {

  fun createThumbnail(bytes: ByteArray?): Drawable? {

    if (bytes == null)
      return null

    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    options.inPurgeable = true
    options.inInputShareable = true
    // This bounds-only pass fills outWidth and outHeight without allocating pixels, and unreadable
    // data leaves them non-positive.
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)

    val w = options.outWidth
    val h = options.outHeight
    if (w <= 0 || h <= 0)
      return null

    val max = 128
    // For example, a 1000x600 image gives div 7 and sample 4, decodes at 250x150, and is scaled to
    // 213x128.
    val div = Math.max(w, h) / max
    val sample = getSample(div.toDouble())

    val decodeOptions = BitmapFactory.Options()
    decodeOptions.inSampleSize = sample
    decodeOptions.inInputShareable = true
    val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOptions)
    val aspRatio = w.toDouble() / h.toDouble()
    val scaled = if (w > h)
      Bitmap.createScaledBitmap(decoded, (max * aspRatio).toInt(), max, false)
    else
      Bitmap.createScaledBitmap(decoded, max, (max / aspRatio).toInt(), false)

    if (scaled != decoded && decoded != null) {
      decoded.recycle()
    }

    return BitmapDrawable(scaled)

  }

  private fun getSample(n: Double): Int {
    // Returns the largest power of two not above n, and at least 1: n=0 gives log of -Infinity and
    // pow 0, so the result is 1.
    return Math.max(1, Math.pow(2.0, Math.floor(Math.log(n) / Math.log(2.0))).toInt())
  }


}
