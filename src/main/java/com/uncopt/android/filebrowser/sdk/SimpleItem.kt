/*
 * Makes BaseItem instantiable: the subclass passes all thirteen constructor arguments through
 * unchanged, in the same order, and adds no members.
 */
package com.uncopt.android.filebrowser.sdk

import android.graphics.Bitmap

class SimpleItem(
    uri: String,
    uniqueId: Int,
    drawableRes: Int = 0,
    bitmap: Bitmap?,
    bitmapId: Int,
    canBrowse: Boolean?,
    canExecute: Boolean,
    modifyContent: Boolean,
    writable: Boolean,
    readable: Boolean,
    time: Long,
    size: Long,
    hidden: Boolean
  ) : BaseItem (
    uri,
    uniqueId,
    drawableRes,
    bitmap,
    bitmapId,
    canBrowse,
    canExecute,
    modifyContent,
    writable,
    readable,
    time,
    size,
    hidden
  )
