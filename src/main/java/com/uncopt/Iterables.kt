package com.uncopt

inline fun <T, R> Iterable<T>.foldWithIndex(initial: R, operation: (R, Int, T) -> R): R {
    var answer = initial
    for ((i, element) in this.withIndex()) {
        answer = operation(answer, i, element)
    }
    return answer
}

/**
 * A null array yields an empty iterator, so loops need no null check.
 */
fun <T> Array<out T>?.iterator(): Iterator<T> = this?.iterator() ?: EmptyIterator<T>()

fun <T> Iterator<T>?.iterator(): Iterator<T> = this ?: EmptyIterator<T>()
