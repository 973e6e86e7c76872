/*
 * Runs the plugin API against HostSetup's folder plugin. Linked adapters are reloaded when their
 * folder changes, until they are unlinked. A deleted folder clears its adapter. Executing a folder
 * pushes a new list. Runnables from execute and runOnUIThread run on the expected thread. Dialogs
 * and thumbnails reach the host. Host callbacks show up in fields of the test HostApp, such as
 * lastCleared, lastAdapter, lastData and lastDialog, and tests poll those fields with s.idleUntil.
 */
package com.uncopt.android.filebrowser.sdk

import android.database.DataSetObserver
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import com.uncopt.android.filebrowser.sdk.Plugin.Companion as P
import com.uncopt.host.HostApp
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class UpdateAndExecuteTest {
    /**
     * Counts onChanged calls, and the tests reset n between steps.
     */
    private class Count : DataSetObserver() { @Volatile var n = 0; override fun onChanged() { n++ } }
    private fun SdkItemAdapter.observed() = Count().also { registerDataSetObserver(it) }
    private fun SdkItemAdapter.uris() = (0 until count).map { getItem(it).toString() }

    @Test
    fun updateReloadsConnectedAdaptersUntilTheyDisconnect() {
        val s = HostSetup()
        File(s.dir, "a.txt").writeText("a")
        val a = s.browse()
        val b = s.browse("", P.DISPLAY_AS_GRID)
        val (na, nb) = a.observed() to b.observed()
        // While linked, an adapter takes part in the folder's update reloads.
        a.link(); b.link()
        s.root.mkfile(s.uri(""), "b.txt")
        // A file made through the plugin reloads both linked adapters, whatever their display
        // mode.
        assertTrue(s.idleUntil { na.n > 0 && nb.n > 0 })
        assertTrue(a.uris().contains(s.uri("b.txt")) && b.uris().contains(s.uri("b.txt")))
        a.unlink()
        na.n = 0; nb.n = 0
        s.root.mkfile(s.uri(""), "c.txt")
        assertTrue(s.idleUntil { nb.n > 0 })
        assertTrue(b.uris().contains(s.uri("c.txt")))
        // After a.unlink(), a gets no change notice, and b is the only listener left on the
        // folder's info.
        assertEquals(0, na.n)
        assertEquals(listOf<Any>(b), s.folder.mInfo.listeners)
    }

    @Test
    fun aFolderThatIsGoneClosesItsFragment() {
        val s = HostSetup()
        File(s.dir, "sub").mkdir()
        File(s.dir, "sub/x.txt").writeText("x")
        val a = s.browse("sub")
        a.link()
        // The folder that a is showing is removed recursively, and the host is told to clear a's
        // adapter.
        s.root.rm(s.uri("sub"), true)
        assertTrue(s.idleUntil { s.app.lastCleared != null })
        assertSame(a, s.app.lastCleared)
        // a listing of a missing folder cannot be built
        assertThrows(NullPointerException::class.java) { s.folder.browse(s.folder.getItem(s.uri("sub"), 0, false), 0, 0, 0, null) }
    }

    @Test
    fun executeAFolderPushesItsListWithTheAdaptersSettings() {
        val s = HostSetup()
        File(s.dir, "sub").mkdir()
        File(s.dir, "sub/x.txt").writeText("x")
        val a = s.browse()
        a.setSortBy(P.SORT_SIZE_REV)
        a.setDisplayAs(P.DISPLAY_AS_GRID)
        // The new list takes its display mode and sort order from a, and takes its stack id (1)
        // from the item.
        s.root.execute(View(s.app), s.root.getItem(s.uri("sub"), 1, false), a)
        assertTrue(s.idleUntil { s.app.lastAdapter != null })
        val pushed = s.app.lastAdapter as SdkItemAdapter
        assertEquals(listOf(s.uri("sub"), P.DISPLAY_AS_GRID, P.SORT_SIZE_REV, 1), listOf(pushed.toString(), pushed.getDisplayAs(), pushed.getSortBy(), pushed.stackId))
        val data = s.app.lastData!!
        // The pushed data holds the stack id, the folder being left (sourceUri) and the folder
        // being opened (targetUri).
        assertEquals(listOf(1, s.uri(""), s.uri("sub")), listOf(data.getInt("STACKID"), data.getString("sourceUri"), data.getString("targetUri")))
        // The pushed list starts with a "Files" label row, then the folder's file.
        assertEquals(listOf("Files", s.uri("sub/x.txt")), listOf((pushed.getItem(0) as Label).name, pushed.getItem(1).toString()))
        File(s.dir, "a.txt").writeText("a")
        // folder.execute with a plain URI string instead of an item throws ClassCastException.
        assertThrows(ClassCastException::class.java) { s.folder.execute(View(s.app), s.uri("a.txt"), a) }
    }

    @Test
    fun runnablesRunOnTheCallingThreadOrOnTheUiThread() {
        val s = HostSetup()
        File(s.dir, "a.txt").writeText("a")
        File(s.dir, "b.ui").writeText("b")
        val info = ExtraInfo()
        val p = info.plugin(s.app)
        val a = p.browse(info.getItem(p, info.uri(s.dir)), P.DISPLAY_AS_LIST, P.SORT_ALPHA, 0, null)
        val worker = Thread {
            // Both executes run on a worker thread, not the main thread.
            for (n in listOf("a.txt", "b.ui")) p.execute(View(s.app), info.getItem(p, info.uri(File(s.dir, n))), a)
        }
        worker.start(); worker.join(5000)
        // Right after join, only a.txt has run, on the worker itself. The ".ui" file's runnable is
        // still waiting on the main looper.
        assertEquals(listOf(info.uri(File(s.dir, "a.txt")) to worker), info.ran)
        assertTrue(s.idleUntil { info.ran.size == 2 })
        assertEquals(info.uri(File(s.dir, "b.ui")) to Looper.getMainLooper().thread, info.ran[1])
        var ran: Thread? = null
        // runOnUIThread posts the block, so it has not run until the main looper is idled.
        p.runOnUIThread { ran = Thread.currentThread() }
        assertNull(ran)
        assertTrue(s.idleUntil { ran == Looper.getMainLooper().thread })
    }

    @Test
    fun popupDialogGoesToTheHost() {
        val s = HostSetup()
        val dialog = object : AlertDialog(s.app.activity!!) {
            override val message: String? = "m"
            override val title = "t"
        }
        s.folder.popupDialog(dialog)
        assertTrue(s.idleUntil { s.app.lastDialog != null })
        assertSame(dialog, s.app.lastDialog)
        // The host receives the exact dialog object and shows it.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun thumbnailsComeFromTheInfo() {
        val s = HostSetup()
        File(s.dir, "a.png").writeText("a")
        File(s.dir, "b.txt").writeText("b")
        val info = ExtraInfo()
        val p = info.plugin(s.app)
        val a = p.browse(info.getItem(p, info.uri(s.dir)), P.DISPLAY_AS_GRID, P.SORT_ALPHA, 0, null)
        val uris = (0 until a.count).map { a.getItem(it).toString().substringAfterLast('/') }
        // A grid listing also starts with the "Files" label row, then the files in alphabetical
        // order.
        assertEquals(listOf("?label=Files", "a.png", "b.txt"), uris)
        // The thumbnail for position 1 (a.png) is the info's red drawable. The label at position 0
        // and b.txt at position 2 get null.
        assertEquals(Color.RED, (a.getThumbnailDrawable(s.app, "k", 1) as ColorDrawable).color)
        assertNull(a.getThumbnailDrawable(s.app, "k", 2))
        assertNull(a.getThumbnailDrawable(s.app, "k", 0))
    }
}
