/*
 * Holds one browsable entry's URI, flags and metadata, works out its sort keys and a fallback icon
 * once in the init block, and answers the DrawableItem queries from those stored values. After
 * construction, the getters only read fields.
 */
package com.uncopt.android.filebrowser.sdk

import android.graphics.Bitmap
import com.uncopt.android.uri.Kind
import com.uncopt.android.uri.URI

open class BaseItem(
    val mUri: String,
    val mUniqueId: Int,
    val mDrawableRes: Int = 0,
    val mBitmap: Bitmap?,
    val mBitmapId: Int,
    val mCanBrowse: Boolean?,
    val mCanExecute: Boolean,
    val mCanModifyContent: Boolean = true,
    val mWritable: Boolean  = true,
    val mReadable: Boolean  = true,
    val mTime:Long = 0,
    val mSize:Long = 0,
    val mHidden:Boolean = false,
) : DrawableItem {

    final override val sortKeyName: String
    final override val sortKeyTime:Long
    final override val sortKeySize:Long
    final override val sortKeyCategory: Byte
    val iconRes: Int

    init {
        // The name is asserted non-null, so a URI with no name throws during construction.
        sortKeyName = URI.getName(mUri)!!
        sortKeyTime = mTime
        sortKeySize = mSize
        // Folders get category 1 and everything else gets 3; canBrowse relies on 3 meaning
        // non-folder.
        sortKeyCategory = if(URI.getKind(mUri) == Kind.FOLDER) (1).toByte() else (3).toByte()

        // Without an explicit drawable or bitmap, pick an icon from the file extension
        if(mDrawableRes != 0 || mBitmap != null) {
            iconRes = 0
        } else {
            // The query is stripped first, so "a.zip?x=1" gives the extension "zip" rather than
            // "zip?x=1".
            var name = URI.getName(URI.stripQuery(mUri))

            if(name.isNullOrEmpty()) {
                iconRes = Drawables.IC_FILE
            } else {
                var pos = name.lastIndexOf('.')
                if(pos == -1) {
                    iconRes = Drawables.IC_FILE
                } else {
                    // The extension is compared for exact string equality, so its case must match
                    // an entry in FileTypes.
                    var ext = name.substring(pos+1)
                    var res = 0
                    for(type in FileTypes.values()) {
                        for (e in type.extensions) {
                            if ( e == ext ) {
                                res = type.drawableRes;
                                // This break leaves only the inner loop, so a later FileTypes
                                // entry with the same extension overwrites res.
                                break;
                            }
                        }
                    }
                    if(res == 0) {
                        iconRes = Drawables.IC_FILE
                    } else {
                        iconRes = res
                    }
                }
            }
        }
    }

    override fun getBitmap(): Bitmap? {
        return mBitmap
    }

    override fun getBitmapId(): Int {
        return mBitmapId
    }

    override fun getDrawableRes(): Int {
        // iconRes is 0 only when a drawable or bitmap was supplied, so mDrawableRes is returned
        // then; it is 0 if only a bitmap was given.
        return if(iconRes == 0) mDrawableRes else iconRes
    }

    override fun canOpen(): Boolean {
        return mReadable
    }

    override fun canModify(parent: Any?): Boolean {
        return mWritable
    }

    override fun canBrowse(): Boolean {
        // An explicit mCanBrowse wins. Otherwise folders are browsable, and non-folders are
        // browsable only when their kind is ARCHIVE.
        return if(mCanBrowse != null) mCanBrowse else if(sortKeyCategory >= 3) URI.getKind(mUri) == Kind.ARCHIVE else true
    }

    override fun canExecute(): Boolean {
        return mCanExecute
    }

    override fun canModifyContent(): Boolean {
        return mCanModifyContent
    }

    override fun getSize(): Long {
        return mSize
    }

    override fun getTime(): Long {
        return mTime
    }

    override fun isHidden(): Boolean {
        return mHidden;
    }

    /**
     * The hash comes from mUniqueId alone, not from the URI.
     */
    override fun hashCode(): Int {
        return mUniqueId
    }

    override fun toString(): String {
        return mUri
    }

    override fun isBookmark(): Boolean {
        return super.isBookmark()
    }

    override fun showDropdown(): Boolean {
        return super.showDropdown()
    }


}
