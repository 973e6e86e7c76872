/*
 * Defines sortable items that also supply a drawable resource id, an optional bitmap and a bitmap
 * id.
 */
package com.uncopt.android.filebrowser.sdk

import android.graphics.Bitmap

interface DrawableItem : FastSortItem {
    fun getDrawableRes(): Int
    fun getBitmap(): Bitmap?

    fun getBitmapId(): Int
}
