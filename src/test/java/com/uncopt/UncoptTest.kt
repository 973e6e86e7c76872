/*
 * Tests the shared helpers: safe, the Logger fan-out, number signs and rounding, and the
 * collection and iterator extensions. Recorder is the LogHandler these tests register. It stores
 * each call as one "d" or "e" line holding the tag, the message and the throwable's message, so
 * each check compares plain string lists.
 */
package com.uncopt

import java.util.LinkedList
import java.util.TreeMap
import java.util.TreeSet
import org.junit.Assert.*
import org.junit.Test

class UncoptTest {
    class Recorder(override val defaultTag: String) : LogHandler {
        val lines = ArrayList<String>()
        override fun debug(tag: String, message: String, throwable: Throwable?) { lines.add("d $tag $message ${throwable?.message}") }
        override fun error(tag: String, message: String, throwable: Throwable?) { lines.add("e $tag $message ${throwable?.message}") }
    }

    @Test
    fun safeGivesTheResultTheFallbackOrTheHandlersAnswerAndLogsWhatFailed() {
        val log = Recorder("log")
        Logger.registerHandler(log)
        try {
            assertEquals("ok", safe { "ok" })
            // A null result also yields the fallback, and nothing is logged.
            assertEquals("fallback", safe({ null }, "fallback"))
            // A thrown exception with no fallback gives null and logs "Protected call failed."
            // with its message; this is the only line asserted at the end.
            assertNull(safe<String> { throw IllegalStateException("boom") })
            // With a handler, the exception goes to it and its answer replaces the fallback; no
            // line is logged.
            assertEquals("handled bang", safe({ throw IllegalStateException("bang") }, "x") { "handled " + it.message })
            assertThrows("an Error is not caught", AssertionError::class.java) { safe { throw AssertionError() } }
            assertEquals(listOf("e log Protected call failed. boom"), log.lines)
        } finally {
            Logger.unregisterHandler(log)
        }
    }

    @Test
    fun loggerPushesEachMessageOnceToEveryHandlerWithItsOwnDefaultTag() {
        val a = Recorder("a")
        val b = Recorder("b")
        Logger.registerHandler(a)
        Logger.registerHandler(b)
        // Registering a twice still delivers each message to it only once.
        Logger.registerHandler(a)
        // Without a tag, each handler logs under its own defaultTag.
        Logger.dbg(message = "m")
        Logger.err("T", "n", RuntimeException("x"))
        Logger.unregisterHandler(b)
        Logger.dbg(null, "after")
        Logger.unregisterHandler(a)
        // No handler is registered any more, so neither recorder sees this message.
        Logger.err(null, "gone")
        assertEquals(listOf("d a m null", "e T n x", "d a after null"), a.lines)
        assertEquals(listOf("d b m null", "e T n x"), b.lines)
    }

    @Test
    fun numberHelpersGiveSignsAndRoundAsNamed() {
        // For Booleans, false counts as -1 and true as 1.
        assertEquals(listOf(-1, 0, 1, -1, 0, 1, -1, -1, 1), listOf((-2.5f).sign(), 0f.sign(), 3.sign(), (-4L).sign(), 0.toShort().sign(),
            1.toByte().sign(), (-0.1).sign(), false.sign(), true.sign()))
        // Halves round up, so 2.5 gives 3 but -2.5 gives -2. floor and ceil return ints, so -1.5
        // floors to -2 and -1.9 ceils to -1.
        assertEquals(listOf(3, -2, 2, -2, 1, 2, -1), listOf(2.5f.round(), (-2.5).round(), 2.4.round(), (-1.5f).floor(), 1.9.floor(), 1.1f.ceil(), (-1.9).ceil()))
    }

    @Test
    fun collectionHelpersKeepMutableCollectionsCopyTheRestAndTakeNulls() {
        val array = arrayListOf(1)
        val linked = LinkedList(array)
        val hash = hashSetOf(1)
        val tree = TreeSet(hash)
        val hashMap = hashMapOf(1 to 2)
        val treeMap = TreeMap(hashMap)
        // Collections that already have one of these mutable JDK types come back as the same
        // instance.
        listOf<Pair<Any, Any>>(array to array.toMutable(), linked to linked.toMutable(), hash to hash.toMutable(), tree to tree.toMutable(),
            hashMap to hashMap.toMutable(), treeMap to treeMap.toMutable()).forEach { assertSame(it.first, it.second) }
        val fixed = listOf(1, 2)
        // Read-only input is copied, so adding to the result leaves fixed unchanged.
        assertEquals(listOf(1, 2, 3), fixed.toMutable().apply { add(3) })
        assertEquals(listOf(1, 2), fixed)
        assertEquals(setOf(1), emptySet<Int>().toMutable().apply { add(1) })
        assertEquals(mapOf(1 to 1), emptyMap<Int, Int>().toMutable().apply { put(1, 1) })
        assertTrue((null as List<Int>?).toMutable().isEmpty() && (null as Set<Int>?).toMutable().isEmpty() && (null as Map<Int, Int>?).toMutable().isEmpty())

        assertFalse((null as Iterator<Int>?).iterator().hasNext() || (null as Array<String>?).iterator().hasNext() || EmptyIterator<Int>().hasNext())
        assertEquals(listOf("a"), (arrayOf("a") as Array<String>?).iterator().asSequence().toList())
        assertThrows(NoSuchElementException::class.java) { EmptyIterator<Int>().next() }
        // The lambda gets the accumulator, the index and the element, so "" grows to "0a", then
        // "0a1b", then "0a1b2c".
        assertEquals("0a1b2c", listOf("a", "b", "c").foldWithIndex("") { acc, i, s -> acc + i + s })
        assertEquals("", StringBuilder("abc").apply { clear() }.toString())
    }
}
