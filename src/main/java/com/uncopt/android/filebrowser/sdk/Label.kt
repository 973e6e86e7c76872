/*
 * Represents a named entry with an id and a URI that reports zero size and time and cannot be
 * browsed, opened, executed or modified. The init block derives all four sort keys from the single
 * sortKey byte.
 */
package com.uncopt.android.filebrowser.sdk

import android.net.Uri

class Label(
    val name: String, val sortKey: Byte, id: Int,
    uri: String
) : FastSortItem {
    override fun getSize(): Long
        = 0
    val id: Int
    val uri: String
    override val sortKeyName: String
    override val sortKeyTime: Long
    override val sortKeySize: Long
    override val sortKeyCategory: Byte

    override fun getTime(): Long
        = 0

    override fun canBrowse(): Boolean {
        return false
    }

    override fun isBookmark(): Boolean {
        return super.isBookmark()
    }

    override fun isHidden(): Boolean {
        return super.isHidden()
    }

    override fun canOpen(): Boolean {
        return false
    }

    override fun canExecute(): Boolean {
        return false
    }

    override fun canModify(parent: Any?): Boolean {
        return false
    }

    override fun canModifyContent(): Boolean {
        return false
    }

    /**
     * The hash is the id itself, so labels with the same id hash alike regardless of their name or
     * uri.
     */
    override fun hashCode(): Int {
        return id
    }

    override fun showDropdown(): Boolean {
        return super.showDropdown()
    }

    /**
     * Appends the encoded name as a query parameter: uri "u" with name "A B" gives
     * "u?label=A%20B".
     */
    override fun toString(): String {
        return uri + "?label=" + Uri.encode(name)
    }

    init {
        // All sort keys are derived from the single sortKey byte
        sortKeyName = ""
        // A sortKey of 3 gives time and size keys of 3L, while the empty name key leaves every
        // label tied when sorting by name.
        sortKeyTime = sortKey.toLong()
        sortKeySize = sortKey.toLong()
        sortKeyCategory = sortKey
        this.id = id
        this.uri = uri
    }
}
