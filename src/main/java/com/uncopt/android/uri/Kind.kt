/*
 * Integer codes exposed through the companion object, from NULL at -1 upward.
 */
package com.uncopt.android.uri

class Kind {
    companion object{
        val NULL = -1
        val FILE = 0
        val FOLDER = 1
        val ARCHIVE  = 3
    }
}
