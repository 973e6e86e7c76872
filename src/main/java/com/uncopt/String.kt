package com.uncopt

/**
 * Empties the builder in place; an already empty builder is left unchanged.
 */
fun StringBuilder.clear() {
    delete(0, length)
}
