/*
 * A browsable root entry that can't be opened, executed or modified, printing as a fixed sdk list
 * address with zero time and size.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import com.uncopt.android.filebrowser.sdk.Item

class RootItem(private val id: Int) : Item {

    override fun canModify(parent: Any?): Boolean {
        return false
    }

    override fun toString(): String {
        return "sdk://list/"
    }

    override fun canBrowse(): Boolean {
        return true
    }

    override fun canModifyContent(): Boolean {
        return false
    }

    override fun canExecute(): Boolean {
        return false
    }

    override fun canOpen(): Boolean {
        return false
    }

    override fun getTime(): Long {
        return 0
    }

    override fun getSize(): Long {
        return 0
    }

    /**
     * The hash is just the id given to the constructor.
     */
    override fun hashCode(): Int {
        return id
    }
}
