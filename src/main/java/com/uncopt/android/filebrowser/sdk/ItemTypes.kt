/*
 * Defines two item-type codes, SIMPLE as 0 and FULL as 1.
 */
package com.uncopt.android.filebrowser.sdk

class ItemTypes {
    companion object {
        val SIMPLE: Int
        var FULL: Int

        init {
            SIMPLE = 0
            FULL = 1
        }
    }
}
