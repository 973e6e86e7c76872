/*
 * Adapts an Item to FastSortItem by forwarding capability, size, time, text and hash queries to
 * the wrapped item, while the sort keys are fixed.
 */
package com.uncopt.android.filebrowser.sdk

class DefaultItem(val mItem: Item) : FastSortItem {
    /**
     * Captured once at construction, so later changes to the item's text leave this key unchanged.
     */
    override val sortKeyName: String = mItem.toString()
    override val sortKeyCategory: Byte = 0
    override fun canExecute(): Boolean = mItem.canExecute()
    override fun hashCode(): Int = mItem.hashCode()
    override fun toString(): String = mItem.toString()
    /**
     * Size and time keys stay zero, unlike getSize and getTime.
     */
    override val sortKeySize: Long = 0
    override val sortKeyTime: Long = 0
    override fun canModify(parent: Any?): Boolean = mItem.canModify(parent)
    override fun canModifyContent(): Boolean = mItem.canModifyContent()
    override fun canBrowse(): Boolean = mItem.canBrowse()
    override fun canOpen(): Boolean = mItem.canOpen()
    override fun getSize(): Long = mItem.getSize()
    override fun getTime(): Long = mItem.getTime()
}
