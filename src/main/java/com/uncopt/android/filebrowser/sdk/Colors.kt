/*
 * Gives seven named color slots distinct integer ids, numbered consecutively from 0 through 6.
 */
package com.uncopt.android.filebrowser.sdk

class Colors {

    companion object {
        val FOCUSED_OVERLAY = 0
        val PRESSED_OVERLAY = 1
        val LONG_PRESSED_OVERLAY = 2
        val SELECTED_OVERLAY = 3
        val TITLE_BAR_LINE = 4
        val DIALOG_SEPARATOR = 5
        val TEXT = 6
    }
}
