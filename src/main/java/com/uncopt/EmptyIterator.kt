/*
 * Iterates over nothing: hasNext is always false and next always throws.
 */
package com.uncopt

class EmptyIterator<out T> : Iterator<T> {
    override fun hasNext() = false
    override fun next() = throw NoSuchElementException()
}
