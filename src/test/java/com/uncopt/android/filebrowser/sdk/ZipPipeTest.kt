/*
 * Checks the folder plugin's zip task and its pipe copies. zip runs through TaskSetup.run, and its
 * result and host update are inspected in the written archive. pipeOut and pipeIn copy between a
 * file and a named pipe made by mkfifo, removing the pipe when done. Each pipe end is opened
 * inside within, because opening blocks until the other side connects. A caller thread whose name
 * carries abortName makes either copy stop after 1024 bytes.
 */
package com.uncopt.android.filebrowser.sdk

import com.uncopt.android.filebrowser.sdk.TaskSetup.app
import com.uncopt.android.filebrowser.sdk.TaskSetup.await
import com.uncopt.android.filebrowser.sdk.TaskSetup.dir
import com.uncopt.android.filebrowser.sdk.TaskSetup.run
import com.uncopt.android.filebrowser.sdk.TaskSetup.uri
import com.uncopt.android.task.abortName
import com.uncopt.host.HostApp
import com.uncopt.host.HostProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class ZipPipeTest {
    private lateinit var root: Plugin
    private val top get() = uri(dir)
    /**
     * Daemon threads keep a pipe end that is stuck opening from holding up the JVM, and
     * shutdownNow interrupts them after each test.
     */
    private val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    /**
     * The pattern cycles every 251 bytes, which does not line up with 1024-byte blocks, so a
     * shifted or repeated block would not compare equal.
     */
    private val bytes = ByteArray(5000) { (it % 251).toByte() }

    @Before fun setUp() { root = TaskSetup.root() }
    @After fun tearDown() { pool.shutdownNow() }

    /**
     * An external mkfifo command makes the pipe, and a nonzero exit code fails the test here.
     */
    private fun fifo(name: String) = File(app.cacheDir, name).also { check(ProcessBuilder("mkfifo", it.path).start().waitFor() == 0) }
    /** Pipe ends block until the other end opens: bounded, so a test fails rather than hangs. */
    private fun <T> within(f: () -> T): T = pool.submit(Callable(f)).get(10, TimeUnit.SECONDS)

    @Test fun zipTaskArchivesFilesAndFoldersThroughTheProvider() {
        HostProvider.register(app)
        File(dir, "a.txt").writeText("alpha"); File(dir, "docs/sub").mkdirs(); File(dir, "docs/b.txt").writeBytes(bytes); File(dir, "other.txt").writeText("no")
        // unreadable: a link to nothing
        Files.createSymbolicLink(File(dir, "broken.txt").toPath(), File(dir, "gone").toPath())
        // The selection holds a file, a folder, and a link that cannot be read.
        val uris = setOf(top + "a.txt", top + "docs/", top + "broken.txt")
        assertEquals(top + "out.zip", run(root.zip(5L, 2, top, "out.zip", uris)))
        val entries = sortedMapOf<String, ByteArray>()
        ZipInputStream(File(dir, "out.zip").inputStream()).use { z -> generateSequence { z.nextEntry }.forEach { entries[it.name] = z.readBytes() } }
        // The broken link is left out, other.txt was never chosen, and the empty folder docs/sub
        // still gets an entry of its own.
        assertEquals(listOf("a.txt", "docs/", "docs/b.txt", "docs/sub/"), entries.keys.toList())
        assertEquals("alpha", String(entries["a.txt"]!!))
        assertArrayEquals(bytes, entries["docs/b.txt"])
        assertEquals(0, entries["docs/"]!!.size)
        // The numbers passed to zip come back as fields 0 and 2 of the host update, and field 1 is
        // a map whose sourceUri lies under the top folder.
        val update = app.lastUpdate!!
        assertEquals(5L, update[0])
        assertEquals(2, update[2])
        assertTrue((update[1] as Map<*, *>)["sourceUri"].toString().startsWith(top))
    }

    @Test fun pipeOutWritesTheFileAndRemovesThePipe() {
        File(dir, "a.bin").writeBytes(bytes)
        val p = fifo("out1")
        root.pipeOut(p, top + "a.bin", false)
        assertArrayEquals(bytes, within { p.readBytes() })
        // The pipe is deleted only after the whole file has been written through it.
        await { !p.exists() }
        // a missing file gives an empty pipe, removed all the same
        val q = fifo("out2")
        root.pipeOut(q, top + "missing.bin", false)
        assertEquals(0, within { q.readBytes() }.size)
        await { !q.exists() }
    }

    @Test fun pipeInMakesTheMissingTargetAndFillsIt() {
        val p = fifo("in1")
        root.pipeIn(p, top + "new.bin", false, false)
        within { p.writeBytes(bytes) }
        await { !p.exists() }
        assertArrayEquals(bytes, File(dir, "new.bin").readBytes())
        File(dir, "old.txt").writeText("old and longer")
        val q = fifo("in2")
        root.pipeIn(q, top + "old.txt", false, false)
        // The target is overwritten, not appended to, so the longer old text is cut down to "new".
        within { q.writeText("new") }
        await { !q.exists() }
        assertEquals("new", File(dir, "old.txt").readText())
        // a target in a missing folder cannot be made: the call throws and the pipe stays unused
        val r = fifo("in3")
        assertThrows(IOException::class.java) { root.pipeIn(r, top + "nodir/x.txt", false, false) }
        assertTrue(r.exists())
    }

    @Test fun pipeCopiesStopWhenTheCallerIsAborted() {
        File(dir, "a.bin").writeBytes(bytes)
        val p = fifo("out")
        // Because the calling thread is marked aborted, pipeOut gets one 1024-byte block through
        // and then stops.
        thread(name = "caller$abortName") { root.pipeOut(p, top + "a.bin", false) }.join(10000)
        assertEquals(1024, within { p.readBytes() }.size)
        await { !p.exists() }
        val q = fifo("in")
        thread(name = "caller$abortName") { root.pipeIn(q, top + "in.bin", false, false) }.join(10000)
        within { q.writeBytes(bytes) }
        await { !q.exists() }
        // pipeIn likewise writes only the first 1024 of the 5000 bytes sent.
        assertEquals(1024L, File(dir, "in.bin").length())
    }
}
