package com.uncopt.android.filebrowser.sdk

import android.graphics.Bitmap
import android.net.Uri

import com.uncopt.android.uri.URI

/**
 * A builder for creating [FastSortItem]
 */
class ItemBuilder(val mPlugin: Plugin, val mItemType: Int = ItemTypes.SIMPLE) {

    private val mProperties = HashMap<Property, Any?>().apply {

        // Defaults depend on whether the type value is 0. Such items start executable but neither
        // writable nor readable, and other types the reverse.
        val simple = mItemType == ItemTypes.SIMPLE

        this[Property.BROWSABLE] = null
        this[Property.EXECUTABLE] = simple // executable by default only for type 0
        this[Property.WRITABLE] = !simple // writable by default unless type 0
        this[Property.READABLE] = !simple // readable by default unless type 0
        this[Property.BITMAP] = null
        // Left null so that createItem draws a fresh id from the plugin counter on every call.
        this[Property.BITMAP_ID] = null // this will be set in createItem
        // Stored as Int, so the Long cast in createItem misses and falls back to 0L. The result is
        // still 0.
        this[Property.TIME] = 0 // defaults to 0
        this[Property.SIZE] = 0 // defaults to 0
        this[Property.HIDDEN] = false // defaults to false
        this[Property.MODIFY_CONTENT] = true // content can be modified by default
    }


    fun setDrawableRes(drawableRes: Int): ItemBuilder {
        mProperties[Property.DRAWABLE_RES] = drawableRes
        return this
    }

    fun setBitmap(bitmap: Bitmap): ItemBuilder {
        mProperties[Property.BITMAP] = bitmap
        return this
    }

    fun setBitmapId(bitmapId: Int): ItemBuilder {
        mProperties[Property.BITMAP_ID] = bitmapId
        return this
    }


    fun setBrowsable(browsable: Boolean): ItemBuilder {
        mProperties[Property.BROWSABLE] = browsable
        return this
    }

    fun setExecutable(executable: Boolean): ItemBuilder {
        mProperties[Property.EXECUTABLE] = executable
        return this
    }

    fun setWritable(writable: Boolean): ItemBuilder {
        mProperties[Property.WRITABLE] = writable
        return this
    }

    fun setReadable(readable: Boolean): ItemBuilder {
        mProperties[Property.READABLE] = readable
        return this
    }

    /**
     * Last modified time
     */
    fun setTime(time: Long): ItemBuilder {
        mProperties[Property.TIME] = time
        return this
    }

    /**
     * Size of this file
     */
    fun setSize(size: Long): ItemBuilder {
        mProperties[Property.SIZE] = size
        return this
    }


    /**
     * Set this item hidden or not
     * @param hidden if true, the item is marked as hidden
     */
    fun setHidden(hidden: Boolean): ItemBuilder {
        mProperties[Property.HIDDEN] = hidden
        return this
    }

    /**
     * Set whether the content of this item can be modified
     * @param canModify if true, this item can be modified, otherwise cannot be modified
     */
    fun setCanModifyContent(canModify: Boolean): ItemBuilder {
        mProperties[Property.MODIFY_CONTENT] = canModify
        return this
    }


    /**
     * Create a item.
     * @param uri uri of this file
     */
    fun createItem(uri: String): FastSortItem {

        val simple = mItemType == ItemTypes.SIMPLE

        val drawableRes = mProperties[Property.DRAWABLE_RES] as? Int ?: 0
        val bitmap = mProperties[Property.BITMAP] as? Bitmap
        // Without an explicit bitmap id, two counter values are taken per item, bitmap id first.
        // With the counter at 5, bitmapId is 6 and id is 7.
        val bitmapId = mProperties[Property.BITMAP_ID] as? Int ?: mPlugin.getId().incrementAndGet()
        // Stays null unless setBrowsable was called.
        val browsable = mProperties[Property.BROWSABLE] as? Boolean

        val executable = mProperties[Property.EXECUTABLE] as? Boolean ?: simple
        val writable = mProperties[Property.WRITABLE] as? Boolean ?: !simple
        val readable = mProperties[Property.READABLE] as? Boolean ?: !simple

        val time = mProperties[Property.TIME] as? Long ?: 0L
        val size = mProperties[Property.SIZE] as? Long ?: 0L

        val hidden = mProperties[Property.HIDDEN] as? Boolean ?: false
        val canModify = mProperties[Property.MODIFY_CONTENT] as? Boolean ?: true

        val id = mPlugin.getId().incrementAndGet()

        // An unsupported type is only rejected here, after the counter has already advanced.
        return when (mItemType) {

            ItemTypes.SIMPLE -> {
                SimpleItem(uri, id, drawableRes, bitmap, bitmapId, browsable, executable, canModify, writable,
                        readable, time, size, hidden)
            }

            ItemTypes.FULL -> {

                FullItem(uri, id, drawableRes, bitmap, bitmapId, browsable, executable, canModify, writable,
                        readable, time, size, hidden)
            }

            else -> throw UnsupportedOperationException("Unknown type $mItemType")
        }


    }


    /**
     * Create a item but create a URI when creating.
     * @param scheme scheme of this uri such: file, http
     * @param path absolute path of this file such /something
     * @param authority authority of this uri. example example.com:8080
     */
    fun createItem(scheme: String, path: String, authority: String?): FastSortItem {

        val uri = URI.fromPath(scheme, authority, path)


        return createItem(uri)

    }

    /**
     * Create a item but create a URI when creating.
     * @param scheme scheme of this uri such: file, http
     * @param path absolute path of the parent dir such /something
     * @param name name of this item, appended encoded to the path
     * @param authority authority of this uri. example example.com:8080
     */
    fun createItem(scheme: String, path: String, name: String, authority: String?): FastSortItem {

        // A trailing slash keeps the name a child of path: "/a" and "b c" give ".../a/b%20c".
        val path = if (path.endsWith("/")) path else "$path/"

        val uri = URI.fromPath(scheme, authority, path)

        // Uri.encode also escapes "/", so the name always forms a single path segment.
        return createItem("$uri${Uri.encode(name)}")

    }


}
