package com.uncopt

/** Receives log messages pushed by [Logger]. */
interface LogHandler {
    /** Tag used when a message is logged without one */
    val defaultTag: String

    /**
     * When called via Logger, an omitted tag arrives as defaultTag.
     */
    fun debug(tag: String, message: String, throwable: Throwable? = null)

    fun error(tag: String, message: String, throwable: Throwable? = null)
}
