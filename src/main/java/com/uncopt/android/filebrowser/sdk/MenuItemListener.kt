/*
 * Callbacks that a MenuItem observer receives, one for each kind of change to the item.
 */
package com.uncopt.android.filebrowser.sdk

interface MenuItemListener {
    fun menuVisibilityChanged(item: MenuItem)
    fun menuIconChanged(item: MenuItem)
    fun menuTextChanged(item: MenuItem)
    fun menuAvailabilityChanged(item: MenuItem)
}
