/*
 * Gives a value in [0, max) that depends only on seed and max.
 */
package com.uncopt.android.filebrowser.sdk

object Scrambler {
    fun next(seed: Int, max: Int): Int {
        // A fresh Random per call makes equal seeds repeat; a max of zero or less throws
        // IllegalArgumentException.
        return java.util.Random(seed.toLong()).nextInt(max)
    }
}
