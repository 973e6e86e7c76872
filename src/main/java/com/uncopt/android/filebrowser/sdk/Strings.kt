/*
 * Defines sixteen Int keys as companion-object vals, so code reads them as Strings.NAME without
 * creating an instance.
 */
package com.uncopt.android.filebrowser.sdk

class Strings {

    companion object  {
        /**
         * Keys start at 0 and rise by one with no gaps or duplicates, ending at OFF with 15.
         */
        val BYTE_UNIT           = 0
        val DIRECTORIES         = 1
        val FILES               = 2
        val BOOKMARK_KEY        = 3
        val BOOKMARK_ADDED      = 4
        val RESET_ALL_TITLE     = 5
        val RESET_ALL           = 6
        val SEARCH_NO_RESULT    = 7
        val RENAME              = 8
        val DELETE              = 9
        val RESET               = 10
        val SDK_PLUGINS_KEY     = 11
        val YES                 = 12
        val NO                  = 13
        val ON                  = 14
        val OFF                 = 15
    }

}
