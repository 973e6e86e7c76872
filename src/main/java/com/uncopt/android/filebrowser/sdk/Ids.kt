/*
 * Holds fixed integer keys as compile-time constants in a companion object, so callers read them
 * as Ids.NAME without an instance; values run 0 to 18 in one block and 100 to 102 in another.
 */
package com.uncopt.android.filebrowser.sdk

class Ids {
    companion object {
        const val PREFERENCE_WIDGET_FRAME: Int = 0
        const val PREFERENCE_SUMMARY: Int = 1
        const val ITEM_NAME: Int = 2
        const val ITEM_ICON: Int = 3
        const val ITEM_SIZE: Int = 4
        const val ITEM_DATE: Int = 5
        const val FILE_PERMISSIONS: Int = 6
        const val THUMB: Int = 7
        const val PATH_NAME: Int = 8
        const val ITEM_DETAILS: Int = 9
        const val FILENAME_EDIT_TEXT: Int = 10
        const val BASIC_DIALOG: Int = 11
        const val IMAGE_THUMBNAIL: Int = 12
        const val IMAGE_THUMBNAIL_EXTRA: Int = 13
        const val IMAGE_THUMBNAIL_POS: Int = 14
        const val IMAGE_OPTIMIZER: Int = 15
        const val BACKGROUND_OPTIMIZER: Int = 16
        const val DONE: Int = 17
        const val SETTINGS_PROGRESS: Int = 18

        /**
         * A separate block starting at 100; every key here is distinct from the 0–18 block, so any
         * new key must avoid reusing a value already listed.
         */
        const val FASTTEXTVIEW_TEXT: Int = 100
        const val FASTTEXTVIEW_TYPEFACE: Int = 101
        const val FASTTEXTVIEW_LINK: Int = 102
    }
}
