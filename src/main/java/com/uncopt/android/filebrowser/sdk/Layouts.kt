/*
 * Holds integer layout identifiers, numbered 0 and then 2 through 18, in a companion object.
 * DIALOG is a read-only val, while every other identifier is a var that can be reassigned at
 * runtime.
 */
package com.uncopt.android.filebrowser.sdk

class Layouts {
    companion object {
        val DIALOG = 0

        var PREFERENCE = 2

        var PREFERENCE_CATEGORY = 3

        var COLLAPSIBLE_PREFERENCE_CATEGORY = 4
        var MIME_TYPE_PREFERENCE = 5

        var MIME_TYPE_DIALOG_ROW = 6
        var RADIO_ROW = 7
        var BUTTON_LAYOUT_ID = 8

        var LIST = 9

        var LABEL_ROW = 10

        var SIMPLE_CELL = 11
        var SIMPLE_ROW = 12
        var NORMAL_CELL = 13
        var NORMAL_ROW = 14
        var COMPLEX_CELL = 15
        var COMPLEX_ROW = 16
        var FILENAME = 17

        var DEFAULT_LIST = 18
    }
}
