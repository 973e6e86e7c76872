/*
 * Exercises the root plugin's file operations on a real folder on disk. newFile, newFolder, rename
 * and delete return tasks that are executed through run, while paste, exists, listFiles and
 * parentUri are called directly. Each result is checked two ways: against a uri built from dir,
 * and through java.io.File on the same folder, so both the answer and the effect on disk are
 * proven. Folder uris end in "/" and spaces come back percent-encoded.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.preference.Preference
import android.widget.ListAdapter
import com.uncopt.android.filebrowser.plugins.sdk.INSTANCE
import com.uncopt.android.filebrowser.sdk.TaskSetup.app
import com.uncopt.android.filebrowser.sdk.TaskSetup.dir
import com.uncopt.android.filebrowser.sdk.TaskSetup.run
import com.uncopt.android.filebrowser.sdk.TaskSetup.uri
import com.uncopt.android.task.abortName
import com.uncopt.host.HostApp
import com.uncopt.host.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class FileOperationsTest {
    private lateinit var root: Plugin
    /**
     * A getter rather than a stored value, so top is rebuilt from dir at each use; folder results
     * are compared with top + "d/", so top itself ends in a slash.
     */
    private val top get() = uri(dir)

    /**
     * A new root for every test keeps plugin state from leaking from one test into the next.
     */
    @Before fun setUp() { root = TaskSetup.root() }

    @Test fun newFileAndFolderTasksCreateAndFailOnExisting() {
        // newFile yields the new file's uri and newFolder yields the folder uri with a trailing
        // slash. A file can be made inside that folder by passing the slashed uri as the parent.
        assertEquals(top + "a.txt", run(root.newFile(top, "a.txt")))
        assertEquals(top + "d/", run(root.newFolder(top, "d")))
        assertEquals(top + "d/b.txt", run(root.newFile(top + "d/", "b.txt")))
        assertTrue(File(dir, "a.txt").isFile && File(dir, "d/b.txt").isFile)
        // Creating a name that already exists gives null rather than overwriting it.
        assertNull(run(root.newFile(top, "a.txt")))
        assertNull(run(root.newFolder(top, "d")))
    }

    @Test fun renameTaskGivesNewUriOrNull() {
        // A file holding "x" and an empty folder d are the rename sources.
        File(dir, "a.txt").writeText("x"); File(dir, "d").mkdir()
        assertEquals(top + "b.txt", run(root.rename(top + "a.txt", "b.txt")))
        // A renamed folder keeps the trailing slash in the uri it returns.
        assertEquals(top + "e/", run(root.rename(top + "d/", "e")))
        // The content survives under the new name, so rename moves the file rather than making a
        // new one.
        assertEquals("x", File(dir, "b.txt").readText())
        // A source that does not exist gives null.
        assertNull(run(root.rename(top + "missing.txt", "c.txt")))
    }

    @Test fun deleteTaskRemovesEachUri() {
        File(dir, "d/e").mkdirs(); File(dir, "d/e/f.txt").writeText("f"); File(dir, "a.txt").writeText("a"); File(dir, "keep.txt").writeText("k")
        // One delete task covers every uri and reports "success" even though missing.txt does not
        // exist; folder d goes together with d/e/f.txt.
        assertEquals("success", run(root.delete(listOf(top + "a.txt", top + "d/", top + "missing.txt"))))
        assertEquals(listOf("keep.txt"), dir.list()!!.toList())
        File(dir, "k/f.txt").apply { parentFile.mkdir() }.writeText("f")
        // With false as the second argument, the non-empty folder k is still listed afterwards
        // while the file keep.txt is removed.
        assertEquals("success", run(root.delete(listOf(top + "k/", top + "keep.txt"), false)))
        assertEquals(listOf("k"), dir.list()!!.toList())
        // An empty list gives no task at all, not a task that does nothing.
        assertNull(root.delete(emptyList()))
    }

    @Test fun pasteLocalFileCreatesTargetAndRemovesCutSource() {
        // The bytes run 0..255 over and over, so a dropped or shifted block would change the
        // compared content.
        val local = File(app.cacheDir, "local.bin").apply { writeBytes(ByteArray(20000) { it.toByte() }) }
        File(dir, "src.txt").writeText("cut me")
        // Copying a local file returns the target uri with the space encoded as %20, and after the
        // copy succeeds the cut source src.txt is removed.
        assertEquals(top + "copy%20one.bin", root.paste(1L, 0, local, top, "copy one.bin", top + "src.txt"))
        assertTrue(File(dir, "copy one.bin").readBytes().contentEquals(local.readBytes()))
        assertFalse(File(dir, "src.txt").exists())
        // an existing target is overwritten, no source to remove
        File(dir, "old.bin").writeText("older and longer than the new one")
        // The new content "new" is shorter than the old one, so the readText check proves the
        // target is truncated and not only written over at its start.
        root.paste(2L, 0, File(dir, "copy one.bin").apply { writeText("new") }, top, "old.bin", null)
        assertEquals("new", File(dir, "old.bin").readText())
    }

    @Test fun pasteLocalFileFailedCopyKeepsSource() {
        val local = File(app.cacheDir, "big.bin").apply { writeBytes(ByteArray(50000)) }
        File(dir, "src.txt").writeText("keep me")
        // Starting from "unset" means a thread that never assigned result fails assertNull instead
        // of passing it.
        var result: String? = "unset"
        // The thread name carries abortName, and under that name the copy gives null and leaves
        // the cut source in place; join's 10 s limit keeps a stuck copy from hanging the run.
        thread(name = "paste$abortName") { result = root.paste(1L, 0, local, top, "big.bin", top + "src.txt") }.join(10000)
        assertNull(result)
        assertTrue(File(dir, "src.txt").exists())
        // a missing local file is logged and gives null; nothing is made or removed
        assertNull(root.paste(1L, 0, File(app.cacheDir, "none"), top, "none.bin", top + "src.txt"))
        assertFalse(File(dir, "none.bin").exists())
        assertTrue(File(dir, "src.txt").exists())
        // a target plugin that gives no output stream takes nothing, and the cut source stays
        assertNull(SdkPlugin(app, app, AtomicInteger(), PrefInfo { emptyList() }).paste(1L, 0, local, "prefs://", "x.bin", top + "src.txt"))
        assertTrue(File(dir, "src.txt").exists())
    }

    @Test fun pasteBetweenUrisCopiesCutsAndRoutesWildcards() {
        File(dir, "a.txt").writeText("a"); File(dir, "d/e").mkdirs(); File(dir, "d/e/f.txt").writeText("f"); File(dir, "t").mkdir()
        // Between uris, false copies: the returned uri names the new file and the source stays.
        assertEquals(top + "t/a.txt", root.paste(1L, 0, top + "a.txt", top + "t/", "a.txt", false))
        assertTrue(File(dir, "a.txt").exists())
        // With true the copy is a cut: once "a" has been written to t/b.txt, a.txt is gone.
        assertEquals(top + "t/b.txt", root.paste(1L, 0, top + "a.txt", top + "t/", "b.txt", true))
        assertEquals("a", File(dir, "t/b.txt").readText())
        assertFalse(File(dir, "a.txt").exists())
        // a cut folder is copied but kept
        root.paste(1L, 0, top + "d/", top + "t/", "d", true)
        // The whole tree arrives under t/d, down to e/f.txt.
        assertEquals("f", File(dir, "t/d/e/f.txt").readText())
        assertTrue(File(dir, "d/e/f.txt").exists())
        // a copy onto an existing target fails, and the cut source stays
        File(dir, "g.txt").writeText("g")
        // t/b.txt already exists from the earlier cut, so the paste gives null, its content stays
        // "a", and the cut source g.txt is not removed.
        assertNull(root.paste(1L, 0, top + "g.txt", top + "t/", "b.txt", true))
        assertEquals("a", File(dir, "t/b.txt").readText())
        assertTrue(File(dir, "g.txt").exists())
        // A "*" after an archive name marks a path inside the archive; the root hands such a paste
        // to the host's default plugin and returns that plugin's answer.
        val star = top + "x.zip*/in.txt"
        assertEquals(top + "t/in.txt", root.paste(7L, 3, star, top + "t/", "in.txt", true))
        // lastCall holds the method name followed by every argument in order, which shows they
        // were passed on unchanged.
        assertEquals(listOf("paste", 7L, 3, star, top + "t/", "in.txt", true), app.getDefaultPlugin().lastCall)
    }

    @Test fun existsListFilesAndParentUri() {
        File(dir, "b/c").mkdirs(); File(dir, "b/c/x.txt").writeText("x"); File(dir, "a b.txt").writeText("ab")
        // exists returns the uri as given when it is there, and null otherwise.
        assertEquals(top + "b/", root.exists(top + "b/"))
        assertNull(root.exists(top + "nope"))
        // The two-argument form builds the child uri, encoding the space in the name.
        assertEquals(top + "a%20b.txt", root.exists(top, "a b.txt"))
        assertNull(root.exists(top, "a c.txt"))
        // With no comparator the walk starts at the folder itself and lists parents before
        // children: b/, then b/c/, then b/c/x.txt.
        val walk = root.listFiles(top + "b/", null)!!
        assertEquals(listOf(top + "b/", top + "b/c/", top + "b/c/x.txt"), walk)
        // The five entries are top, a b.txt, b/, b/c/ and b/c/x.txt; the search comparator puts
        // shorter uris first, which the length check confirms.
        val all = root.listFiles(top, Comparators.getSearchComparator())!!
        assertEquals(5, all.size)
        assertEquals(all.sortedBy { it.length }.map { it.length }, all.map { it.length })
        // The query and the last segment are dropped and the parent keeps its slash, whether that
        // last segment is a folder or a file.
        assertEquals("folder:///a/", root.parentUri("folder:///a/b/?q=1"))
        assertEquals("folder:///a/", root.parentUri("folder:///a/b.txt"))
        // A root folder uri and a "list" host have no parent.
        assertNull(root.parentUri("folder:///"))
        assertNull(root.parentUri("folder://list/"))
        // A top-level file or smb host goes up to the "list" host; smb-2 becomes smb-0.
        assertEquals("file://list/", root.parentUri("file://sdcard/"))
        assertEquals("smb-0://list/", root.parentUri("smb-2://host/"))
        // The parent of an entry at the top of an archive is the archive file's own uri, with no
        // slash.
        assertEquals("folder:///a.zip", root.parentUri("folder:///a.zip*/b.txt"))
        // A string with no scheme colon gives null.
        assertNull(root.parentUri("nocolon"))
    }

    /** Stands for a plugin's own info, recording the calls the sdk plugin hands over. */
    class RecordingInfo : SdkPluginInfo() {
        /**
         * Each handed-over call is stored as its name followed by its arguments, so all of them
         * can be compared at once.
         */
        val calls = ArrayList<List<Any>>()
        override fun getName() = "Rec"
        override fun getScheme() = "rec"
        /**
         * The browsing members answer with nothing; this info exists only to receive the
         * permission, owner, group and preference calls.
         */
        override fun listFiles(plugin: SdkPlugin, uri: String): ArrayList<FastSortItem>? = null
        override fun exists(plugin: SdkPlugin, uri: String) = false
        override fun getItem(plugin: SdkPlugin, uri: String): FastSortItem = throw UnsupportedOperationException()
        override fun execute(plugin: SdkPlugin, context: Context, item: FastSortItem, adapter: ListAdapter) = Runnable {}
        override fun setPermissions(files: Set<String>, octal: String, recursive: Boolean) { calls.add(listOf("perm", files, octal, recursive)) }
        override fun setOwner(files: Set<String>, owner: String, recursive: Boolean) { calls.add(listOf("owner", files, owner, recursive)) }
        override fun setGroup(files: Set<String>, group: String, recursive: Boolean) { calls.add(listOf("group", files, group, recursive)) }
        /**
         * One preference, keyed "rec", is built on the context it is given, so the caller can
         * check which context the root passes on.
         */
        override fun createPreferences(plugin: SdkPlugin, context: Context?) = listOf(Preference(context).apply { key = "rec" })
    }

    /**
     * The recording plugin is added to the root's mPlugins so that "rec" uris reach its info.
     */
    @Test fun permissionsOwnerGroupAndPreferencesReachTheInfo() {
        val info = RecordingInfo()
        (root as INSTANCE.SdkPlugin).mPlugins.add(SdkPlugin(app, app, AtomicInteger(), info))
        val files = setOf("rec://a/x", "rec://a/y")
        root.setPermissions(files, "755", true)
        root.setOwner(files, "me", false)
        root.setGroup(files, "us", true)
        // An empty set causes no call, which is why the expected list holds only three entries.
        root.setPermissions(emptySet(), "700", true)
        assertEquals(listOf(listOf("perm", files, "755", true), listOf("owner", files, "me", false), listOf("group", files, "us", true)), info.calls)
        // Preferences need a real screen from the started SettingsActivity; the final context
        // check proves they are built on that activity.
        val settings = SettingsActivity.start(app)
        val screen = settings.preferenceManager.createPreferenceScreen(settings)
        // For a rec uri the root asks the matching plugin's info for its preferences.
        val prefs = root.createPreferences("rec://a/", screen)
        assertEquals(listOf("rec"), prefs.map { it.key })
        assertEquals(settings, prefs[0].context)
        // the folder plugin's settings are its info's (none), not the plugin manager's screen
        assertEquals(emptyList<Preference>(), root.createPreferences(top, screen))
    }
}
