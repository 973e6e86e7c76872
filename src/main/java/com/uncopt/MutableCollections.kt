/*
 * Turns a possibly null read-only collection into a mutable one. Null gives a new empty container.
 * An ArrayList, LinkedList, HashSet, TreeSet, HashMap or TreeMap is returned as the same object,
 * so later changes also change the caller's original. Anything else is copied into an ArrayList,
 * LinkedHashSet or LinkedHashMap, which keeps the source's iteration order.
 */
package com.uncopt

import java.util.LinkedList
import java.util.TreeMap
import java.util.TreeSet

public inline fun <T> List<T>?.toMutable(): MutableList<T> {
    if (this == null) {
        return ArrayList<T>(0)
    } else if (this is ArrayList<*>) {
        return this as ArrayList<T>
    } else if (this is LinkedList<*>) {
        return this as LinkedList<T>
    } else {
        val newList = ArrayList<T>(this.size)
        newList.addAll(this)
        return newList
    }
}

public inline fun <T> Set<T>?.toMutable(): MutableSet<T> {
    if (this == null) {
        return LinkedHashSet<T>(0)
    } else if (this is HashSet<*>) {
        return this as HashSet<T>
    } else if (this is TreeSet<*>) {
        return this as TreeSet<T>
    } else {
        val newSet = LinkedHashSet<T>(this.size)
        newSet.addAll(this)
        return newSet
    }
}

public inline fun <K, V> Map<K, V>?.toMutable(): MutableMap<K, V> {
    if (this == null) {
        return LinkedHashMap<K, V>(0)
    } else if (this is HashMap<*, *>) {
        return this as HashMap<K, V>
    } else if (this is TreeMap<*, *>) {
        return this as TreeMap<K, V>
    } else {
        val newMap = LinkedHashMap<K, V>(this.size)
        newMap.putAll(this)
        return newMap
    }
}
