/*
 * Whether a menu item is shown when there is room, or never.
 */
package com.uncopt.android.filebrowser.sdk

enum class MenuVisibility { IF_ROOM, NEVER }
