/*
 * Describes a search root as an Item that can be browsed and have its content changed but cannot
 * be opened or executed, reports zero size and time, prints as its root URI and hashes to its id.
 */
package com.uncopt.android.filebrowser.sdk

class SearchItem(private val id : Int, private val rootUri : String) : Item {
    override fun canModifyContent(): Boolean {
        return true
    }

    override fun canBrowse(): Boolean {
        return true
    }

    override fun canModify(parent: Any?): Boolean {
        return true
    }

    override fun canOpen(): Boolean {
        return false
    }

    override fun canExecute(): Boolean {
        return false
    }

    override fun getSize(): Long {
        return 0
    }

    override fun getTime(): Long {
        return 0
    }

    override fun toString(): String {
        return rootUri
    }

    override fun hashCode(): Int {
        return id
    }

}
