/*
 * Tests folder browsing through the host. Browsing without an item gives the root. A folder lists
 * its directories, then its files, each group under a label row that is dropped when nothing is
 * left under it. Each sort order keeps that grouping; hidden files can be toggled; pick mode keeps
 * only files the host accepts. Archives and wildcards go to the default plugin, and a non-`Item`
 * argument is rejected. The `files` helper builds each fixture with cycling modification times.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Intent
import android.widget.ListAdapter
import com.uncopt.android.filebrowser.sdk.Plugin.Companion as P
import com.uncopt.android.uri.URI
import com.uncopt.host.HostApp
import com.uncopt.host.PickActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class BrowseTest {
    /**
     * Label rows give their `Label` name and other rows their URI's last segment, so labels and
     * entries compare in one list.
     */
    private fun names(a: ListAdapter) = (0 until a.count).map { (a.getItem(it) as? Label)?.name ?: URI.getName(a.getItem(it).toString()) }

    /**
     * A negative size makes a directory; otherwise the size is the file's byte count.
     */
    private fun HostSetup.files(vararg spec: Pair<String, Int>) = spec.forEachIndexed { i, (name, size) ->
        val f = File(dir, name)
        if (size < 0) f.mkdir() else f.writeText("x".repeat(size))
        // Times cycle 3, 1, 2 million ms by index, so time order differs from name order. For
        // a.txt, b.png, c.txt, d1, d2 they are 3, 1, 2, 3, 1, giving ascending time d2 d1 then
        // b.png c.txt a.txt.
        f.setLastModified(1_000_000L * (listOf(3, 1, 2)[i % 3]))
    }

    @Test
    fun browsesRootAndFolderThroughTheHostRoot() {
        val s = HostSetup()
        s.files("sub" to -1, "a.txt" to 3, "b.png" to 1)
        // With no item the browse yields the root: one row holding the root URI, and position -1
        // gives the folder's root object.
        val r = s.folder.browse(P.DISPLAY_AS_LIST, P.SORT_ALPHA, 0)
        assertEquals(1, r.count)
        assertEquals(s.uri(""), r.getItem(0).toString())
        assertSame(s.folder.root, r.getItem(-1))
        val a = s.browse()
        assertEquals(listOf("Directories", "sub", "Files", "a.txt", "b.png"), names(a))
        // Label rows are not enabled, so they cannot be picked.
        assertEquals(listOf(false, true, false, true, true), (0 until a.count).map { a.isEnabled(it) })
        // a folder with files only has no Directories label
        File(s.dir, "sub/x.txt").createNewFile()
        // A folder holding only files gets no Directories label.
        assertEquals(listOf("Files", "x.txt"), names(s.browse("sub")))
    }

    @Test
    fun eachSortOrderKeepsLabelsAndFoldersFirst() {
        val s = HostSetup()
        s.files("a.txt" to 3, "b.png" to 1, "c.txt" to 5, "d1" to -1, "d2" to -1)
        val item = s.folder.getItem(s.uri(""), 0, false)
        val orders = mapOf(
            P.SORT_ALPHA to "d1 d2 a.txt b.png c.txt", P.SORT_ALPHA_REV to "d2 d1 c.txt b.png a.txt",
            P.SORT_SIZE to "d1 d2 b.png a.txt c.txt", P.SORT_SIZE_REV to "d1 d2 c.txt a.txt b.png",
            P.SORT_TIME to "d2 d1 b.png c.txt a.txt", P.SORT_TIME_REV to "d1 d2 a.txt c.txt b.png")
        for ((sort, order) in orders) {
            val o = order.split(" ")
            // Each expected order has the Directories label, the two folders, the Files label,
            // then the three files. The folders are ordered under the same key as the files.
            assertEquals("sort $sort", listOf("Directories") + o.take(2) + "Files" + o.drop(2),
                names(s.folder.browse(item, P.DISPLAY_AS_LIST, sort, 0, null)))
        }
    }

    @Test
    fun hiddenFilesAndLabelsWithNothingUnderThem() {
        val s = HostSetup()
        s.files(".hd" to -1, "a.txt" to 1, ".h" to 1)
        // Label handling must be the same in list and grid modes.
        for (mode in listOf(P.DISPLAY_AS_LIST, P.DISPLAY_AS_GRID)) {
            val a = s.browse("", mode)
            assertEquals(listOf("Directories", ".hd", "Files", ".h", "a.txt"), names(a))
            a.showHiddenFiles(false)
            // the leading label lost its folder
            assertEquals(listOf("Files", "a.txt"), names(a))
            // In grid mode the only remaining label, now at row 0, is the only full-width cell.
            assertEquals(setOf(0), a.getFullWidthCellPositions().toSet())
            a.showHiddenFiles(true)
            // Showing hidden files again restores all five rows.
            assertEquals(5, a.count)
        }
        File(s.dir, "a.txt").delete()
        File(s.dir, "d").mkdir()
        val a = s.browse("", P.DISPLAY_AS_GRID)
        a.showHiddenFiles(false)
        // the trailing label has nothing under it
        assertEquals(listOf("Directories", "d"), names(a))
    }

    @Test
    fun pickModeShowsWhatTheHostFindsValid() {
        // Directories always show. With a pick type, only files the host judges valid remain, and
        // with none left the Files label goes as well.
        for ((type, shown) in listOf("image/png" to listOf("Directories", "d", "Files", "b.png"), "video/mp4" to listOf("Directories", "d"))) {
            val s = HostSetup(PickActivity::class.java, Intent().setType(type))
            s.files("a.txt" to 1, "b.png" to 1, "d" to -1)
            assertEquals(type, shown, names(s.browse()))
        }
    }

    @Test
    fun archivesAndWildcardsGoToTheDefaultPluginAndOnlyItemsBrowse() {
        val s = HostSetup()
        s.files("c.zip" to 1)
        val parent = s.browse()
        for (name in listOf("c.zip", "*")) {
            val item = s.folder.getItem(s.uri(name), 0, false)
            val a = s.folder.browse(item, P.DISPLAY_AS_GRID, P.SORT_SIZE, 4, parent)
            // The default plugin records the forwarded call with every argument unchanged,
            // including the parent adapter.
            assertEquals(listOf("browse", item, P.DISPLAY_AS_GRID, P.SORT_SIZE, 4, parent), s.app.getDefaultPlugin().lastCall)
            assertEquals(item.toString(), a.getItem(0))
        }
        // Passing a URI string where an `Item` is required throws with this message.
        val e = assertThrows(RuntimeException::class.java) { s.folder.browse(s.uri(""), P.DISPLAY_AS_LIST, P.SORT_ALPHA, 0, null) }
        assertEquals("The given object must be an Item", e.message)
    }
}
