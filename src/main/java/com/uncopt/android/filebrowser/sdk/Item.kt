/*
 * Declares an entry's time, size and capability checks for implementers, with overridable defaults
 * for hidden, bookmark and dropdown.
 */
package com.uncopt.android.filebrowser.sdk

import com.uncopt.android.uri.URI

interface Item {
    fun isHidden(): Boolean {
        // Uses toString as the path: a name such as ".cache" counts as hidden; a null name gives
        // false.
        return URI.getName(this.toString())?.startsWith(".") ?: false
    }

    fun isBookmark(): Boolean { return false }

    fun showDropdown(): Boolean = true

    fun getTime(): Long
    fun getSize(): Long
    fun canBrowse(): Boolean
    fun canOpen(): Boolean
    fun canExecute(): Boolean
    fun canModify(parent: Any?): Boolean
    fun canModifyContent(): Boolean
}
