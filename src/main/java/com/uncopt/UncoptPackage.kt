/*
 * Top-level helpers for protected calls, Int-valued sign and rounding on numeric types,
 * null-tolerant iteration, index-aware folding and StringBuilder reset. safe runs a lambda, swaps
 * a null result for a fallback and hands any Exception to a handler, which by default logs it and
 * yields null.
 */
package com.uncopt

/**
 * The fallback is null, so a null result stays null and failures use the default handler.
 */
fun <T> safe(f: () -> T): T? = safe(f, null)

fun <T> safe(unsafeFunction: () -> T, returnValueOnNull: T?, errorHandler: (Exception) -> T? = { Logger.err(null, "Protected call failed.", it);null }): T? {
    try {
        // Only Exception is caught, so Errors still propagate.
        return unsafeFunction() ?: returnValueOnNull
    } catch (e: Exception) {
        return errorHandler(e)
    }
}

public inline fun Float.sign(): Int {
    // NaN fails both comparisons and yields 0.
    return if (this < 0) -1 else if (this > 0) 1 else 0
}

public inline fun Float.round(): Int = Math.round(this)

/**
 * Math.round returns Long here, so toInt narrows it; 2.5 gives 3, -2.5 gives -2.
 */
public inline fun Double.round(): Int = Math.round(this).toInt()

/**
 * Results beyond Int range clamp to Int.MIN_VALUE or Int.MAX_VALUE.
 */
public inline fun Float.floor(): Int = Math.floor(this.toDouble()).toInt()

public inline fun Double.floor(): Int = Math.floor(this).toInt()

public inline fun Float.ceil(): Int = Math.ceil(this.toDouble()).toInt()

public inline fun Double.ceil(): Int = Math.ceil(this).toInt()

public inline fun Short.sign(): Int {
    return if (this < 0) -1 else if (this > 0) 1 else 0
}

public inline fun Int.sign(): Int {
    return if (this < 0) -1 else if (this > 0) 1 else 0
}

public inline fun Long.sign(): Int {
    return if (this < 0) -1 else if (this > 0) 1 else 0
}

public inline fun Byte.sign(): Int {
    return if (this < 0) -1 else if (this > 0) 1 else 0
}

public inline fun Boolean.sign(): Int {
    // false maps to -1, so this never returns 0.
    return if (!this) -1 else 1
}

public inline fun Double.sign(): Int {
    return if (this < 0) -1 else if (this > 0) 1 else 0
}

fun <T> Iterator<T>?.iterator(): Iterator<T> {
    // A null receiver becomes an empty iterator; a non-null one is returned unchanged.
    if (this == null) {
        return emptyList<T>().iterator()
    } else {
        return this
    }
}

fun <T> Array<out T>?.iterator(): Iterator<T> {
    if (this == null) {
        return emptyList<T>().iterator()
    } else {
        return this.iterator()
    }
}

// Like fold, but the operation also receives the zero-based index of each element.
public inline fun <T, R> Iterable<T>.foldWithIndex(initial: R, operation: (R, Int, T) -> R): R {
    var index = 0
    var accumulator = initial
    for (element in this) {
        // Post-increment hands the first element index 0.
        accumulator = operation(accumulator, index++, element)
    }
    return accumulator
}

public fun StringBuilder.clear() {
    // Empties the contents but keeps the allocated capacity.
    setLength(0)
}
