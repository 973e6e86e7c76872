/*
 * Describes a browser item by passing every constructor argument unchanged to BaseItem, and adds a
 * lookup of the item's file-system path from its stored URI.
 */
package com.uncopt.android.filebrowser.sdk

import android.graphics.Bitmap

import com.uncopt.android.uri.URI

class FullItem (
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
        hidden: Boolean) : 
    BaseItem(uri, uniqueId, drawableRes, bitmap, bitmapId, canBrowse, canExecute, modifyContent, writable, readable, time, size, hidden  ) {
    
    fun getPath(): String {
        // Throws NullPointerException when URI.getFilePath returns null for this item's URI.
        return URI.getFilePath(this.mUri)!!
    }


}
