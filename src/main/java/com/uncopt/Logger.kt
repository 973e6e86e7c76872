package com.uncopt

/**
 * Static utility object that allows registration of multiple log handlers; log messages are pushed
 * to all registered handlers.
 *
 * @see LogHandler
 */
object Logger {
    /**
     * Insertion order fixes dispatch order, and a handler registered twice still receives each
     * message once.
     */
    private val handlers = LinkedHashSet<LogHandler>()

    /** Registers a log handler with Logger; log messages will be pushed to the given handler */
    fun registerHandler(handler: LogHandler) {
        handlers.add(handler)
    }

    /** Unregisters a log handler to stop pushing log messages */
    fun unregisterHandler(handler: LogHandler) {
        handlers.remove(handler)
    }

    /** Logs a debug message on all registered log handlers. Nullable tag will use the handler's
     * default tag instead.
     *
     * @see LogHandler
     */
    fun dbg(tag: String?=null, message: String, throwable: Throwable?=null) {
        // Registering or unregistering during dispatch breaks this iteration; the set's iterator
        // is fail-fast.
        for (handler in handlers) {
            // The fallback is resolved per handler, so handlers may receive different tags.
            handler.debug(tag ?: handler.defaultTag, message, throwable)
        }
    }

    /** Logs an error message on all registered log handlers. Nullable tag will use the handler's
     * default tag instead.
     *
     * @see LogHandler
     */
    fun err(tag: String?=null, message: String, throwable: Throwable?=null) {
        for (handler in handlers) {
            handler.error(tag ?: handler.defaultTag, message, throwable)
        }
    }
}
