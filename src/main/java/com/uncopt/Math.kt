package com.uncopt

inline fun Float.round(): Int = Math.round(this)
/**
 * Math.round on a Double returns a Long, which toInt truncates outside the Int range.
 */
inline fun Double.round(): Int = Math.round(this).toInt()

inline fun Float.ceil(): Int = Math.ceil((this + 0.0)).toInt()
inline fun Double.ceil(): Int = Math.ceil(this).toInt()

inline fun Float.floor(): Int = Math.floor((this + 0.0)).toInt()
inline fun Double.floor(): Int = Math.floor(this).toInt()

/**
 * Maps true to 1 and false to -1, so it never returns 0.
 */
inline fun Boolean.sign(): Int = 2 * (if (this) 1 else 0) - 1
inline fun Byte.sign(): Int = if (this != 0.toByte()) (if (this > 0) 1 else -1) else 0
inline fun Short.sign(): Int = if (this != 0.toShort()) (if (this > 0) 1 else -1) else 0
inline fun Int.sign(): Int = if (this != 0) (if (this > 0) 1 else -1) else 0
inline fun Long.sign(): Int = if (this != 0L) (if (this > 0) 1 else -1) else 0
inline fun Float.sign(): Int = if (this != 0f) (if (this < 0) -1 else 1) else 0
inline fun Double.sign(): Int = if (this != 0.0) (if (this < 0) -1 else 1) else 0
