/*
 * Holds the row icon size as a shared constant, set to zero.
 */
package com.uncopt.android.filebrowser.sdk

class Dimensions {
    companion object {
        val ICON_SIZE_ROW = 0
    }
}
