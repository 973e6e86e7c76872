/*
 * Holds two distinct integer ids in its companion object: DARK is 0 and LIGHT is 1.
 */
package com.uncopt.android.filebrowser.sdk

class ColorStateLists {

    companion object {
        val DARK = 0
        val LIGHT = 1
    }
}
