/*
 * Abort runnables get an identity from their creation time, and equality compares class name and
 * the hash derived from it.
 */
package com.uncopt.android.task

abstract class Abort : Runnable {
    val uid = System.nanoTime()

    override fun equals(other: Any?): Boolean {
        // Equal instances need the same class name and the same low 32 bits of their creation
        // timestamp.
        return this === other || other != null && other.javaClass.name == this.javaClass.name && hashCode() == other.hashCode()
    }

    override fun hashCode(): Int {
        return uid.toInt()
    }

}
