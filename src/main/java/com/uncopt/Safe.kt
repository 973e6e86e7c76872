package com.uncopt

fun <T> safe(f: () -> T?): T? = safe(f, null)

/**
 * A null result from either lambda keeps returnValueOnNull; only Exception is caught, so Errors
 * propagate.
 */
fun <T> safe(unsafeFunction: () -> T?,
             returnValueOnNull: T?,
             errorHandler: ((Exception) -> T?) = { null }): T? {
    var result: T? = returnValueOnNull
    try {
        unsafeFunction()?.let { result = it }
    } catch (e: Exception) {
        errorHandler(e)?.let { result = it }
    }
    return result
}
