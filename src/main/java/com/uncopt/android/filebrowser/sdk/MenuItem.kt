/*
 * Holds the state of one menu entry (icon resource, label, visibility, enabled flag and action
 * placement) and pushes each change to registered listeners. Every property setter stores the new
 * value, then walks the listener set, dropping entries whose listener has been collected and
 * calling the matching callback on the rest. Listeners are held only weakly, so the item never
 * keeps them alive, and a caller must hold its own reference to keep receiving callbacks. Values
 * passed to the constructor are stored without any callback.
 */
package com.uncopt.android.filebrowser.sdk

import android.view.View
import java.lang.ref.WeakReference

open class MenuItem(
    iconR: Int,
    text: String,
    visibility: Int = View.VISIBLE,
    enabled: Boolean = false,
    private val iconWidth: Int = -1,
    menuVisibility: MenuVisibility = MenuVisibility.IF_ROOM,
    val onClickAction: () -> Any = {}) {
    // WeakReference does not override equals, so registering the same listener twice adds two
    // entries and that listener is notified twice per change.
    private val listeners: HashSet<WeakReference<MenuItemListener>> = HashSet()
    var forceVisible: MenuVisibility = menuVisibility
        set(value) {
            // An item without an icon is never shown as an action
            field = if (iconR == 0) MenuVisibility.NEVER else value
            val itr = listeners.iterator()
            while (itr.hasNext()) {
                val menuListener = itr.next().get()
                if (menuListener == null) {
                    itr.remove()
                } else {
                    menuListener.menuVisibilityChanged(this)
                }
            }
        }
    var iconR: Int = iconR
        set(value) {
            field = value
            val itr = listeners.iterator()
            while (itr.hasNext()) {
                val menuListener = itr.next().get()
                if (menuListener == null) {
                    itr.remove()
                } else {
                    menuListener.menuIconChanged(this)
                }
            }
        }
    var text: String = text
        set(value) {
            field = value
            val itr = listeners.iterator()
            while (itr.hasNext()) {
                val menuListener = itr.next().get()
                if (menuListener == null) {
                    itr.remove()
                } else {
                    menuListener.menuTextChanged(this)
                }
            }
        }
    var visibility: Int = visibility
        set(value) {
            field = value
            val itr = listeners.iterator()
            while (itr.hasNext()) {
                val menuListener = itr.next().get()
                if (menuListener == null) {
                    itr.remove()
                } else {
                    menuListener.menuVisibilityChanged(this)
                }
            }
        }
    var enabled: Boolean = enabled
        set(value) {
            field = value
            val itr = listeners.iterator()
            while (itr.hasNext()) {
                val menuListener = itr.next().get()
                if (menuListener == null) {
                    itr.remove()
                } else {
                    menuListener.menuAvailabilityChanged(this)
                }
            }
        }

    fun addMenuItemListener(menuItemListener: MenuItemListener) {
        listeners.add(WeakReference(menuItemListener))
    }

    open fun onClick() {
        onClickAction()
    }

    // Scales the configured width by density, falling back to defaultValue when iconWidth is zero
    // or negative; for example iconWidth -1, defaultValue 24 and density 1.5 give 36.
    fun getImageWidth(density: Float, defaultValue: Int): Int {
        return when {
            iconWidth <= 0 -> {
                Math.round(defaultValue * density)
            }
            else -> {
                Math.round(iconWidth * density)
            }
        }
    }
}
