/*
 * Robolectric tests of the sdk INSTANCE root plugin, with HostApp as the application. They cover
 * loading and tidying plugin jars at init, refusing another sdk version, merging root items from
 * all plugins, routing each call to the plugin that owns its uri, and serving plugin files over a
 * local proxy on port 8080. sdkRoot sets up each case. The recorder's calls list shows which
 * plugin was reached and with what arguments. packages strips INSTANCE.packagePrefix, so checks
 * use short names such as folder.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.uncopt.android.filebrowser.plugins.recorder.sdkRoot
import com.uncopt.android.filebrowser.sdk.Plugin
import com.uncopt.android.filebrowser.sdk.ProxyServerRunnable
import com.uncopt.android.filebrowser.sdk.wrapContentOrProxyUri
import com.uncopt.android.task.PluginLoop
import com.uncopt.host.HostApp
import com.uncopt.host.HostProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.Socket
import java.net.SocketTimeoutException
import com.uncopt.android.filebrowser.plugins.recorder.INSTANCE as Rec

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class InstanceTest {
    private val app = RuntimeEnvironment.getApplication() as HostApp
    private fun dir(name: String) = app.getDir(name, Context.MODE_PRIVATE)
    private fun packages(root: INSTANCE.SdkPlugin) = root.mPlugins.map { it.getPackageName().substring(INSTANCE.packagePrefix.length) }.toSet()

    @Test
    fun loadsEnabledJarsAndTidiesTheRest() {
        // Stray files in the odex, dex and plugins directories, which init is expected to remove.
        File(dir("odex"), "stale.odex").writeText("x")
        File(dir("dex"), "classes.dex").writeText("x")
        File(dir("plugins"), "readme.txt").writeText("x")
        // Registry before init: off is disabled, gone is marked for deletion, and ghost is
        // registered without any jar.
        Preferences.deregister(app, "off")
        Preferences.remove(app, setOf("gone"), true)
        Preferences.register(app, "ghost")
        val cls = Class.forName(INSTANCE::class.java.name)
        // The version is read through getVersion on the static INSTANCE field and must be 26.
        assertEquals(26, cls.getMethod("getVersion").invoke(cls.getDeclaredField("INSTANCE").get(null)))

        // folder-3.jar loads as package folder. off.jar stays on disk but is not loaded because
        // off is disabled. gone.jar is deleted because gone is marked for deletion.
        val root = sdkRoot(app, "folder-3.jar", "recorder.jar", "off.jar", "gone.jar")

        assertEquals(setOf("folder", "recorder"), packages(root))
        assertSame(app.normalThreads(), PluginLoop.normalPriorityThreadPool)
        assertSame(PluginLoop, PluginLoop.loop)
        // dx.jar is copied from the app's assets into dex and is the only file left there; odex is
        // emptied.
        assertEquals(app.assets.openFd("dx.jar").length, File(dir("dex"), "dx.jar").length())
        assertEquals(listOf("dx.jar"), dir("dex").list()!!.toList())
        assertEquals(0, dir("odex").list()!!.size)
        // readme.txt is removed along with gone.jar; the registry drops ghost, which has no jar,
        // and keeps off as DISABLED.
        assertEquals(setOf("folder-3.jar", "recorder.jar", "off.jar"), dir("plugins").list()!!.toSet())
        assertEquals(setOf("folder", "recorder", "off"), Preferences.list(app))
        assertEquals(Preferences.State.DISABLED, Preferences.getState(app, "off"))
    }

    @Test
    fun refusesAnotherSdkVersionAndUnloadableJars() {
        // With version 25 the recorder is refused and nothing.jar loads no plugin. Both jars are
        // deleted and left out of the registry, and a toast names the package and the version.
        val root = sdkRoot(app, "recorder.jar", "nothing.jar", "folder.jar", version = 25)
        assertEquals(setOf("folder"), packages(root))
        assertEquals(setOf("folder.jar"), dir("plugins").list()!!.toSet())
        assertEquals(setOf("folder"), Preferences.list(app))
        assertEquals(String.format(app.getString(R.string.compatibility_error), "recorder", 25), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun listsTheRootItemsOfAllPluginsSorted() {
        val root = sdkRoot(app, "folder.jar", "recorder.jar")
        // The recorder supplies rec, ftp and smb in that order, yet the merged list runs smb, ftp,
        // folder, rec under SORT_SIZE.
        Rec.roots = listOf("rec://root/", "ftp://site/", "smb://share/")
        val folder = "folder://" + dir("folder").absolutePath + "/"
        val expected = listOf("smb://share/", "ftp://site/", folder, "rec://root/")

        // The sdk's own list uri gives a RootItem.
        val top = root.getItem("sdk://list/", 1, false)
        assertTrue(top is RootItem)
        // Browsing with no uri and browsing the RootItem must give the same kind of adapter with
        // the same content.
        for (list in listOf(root.browse(Plugin.DISPLAY_AS_GRID, Plugin.SORT_SIZE, 4), root.browse(top, Plugin.DISPLAY_AS_GRID, Plugin.SORT_SIZE, 4, null))) {
            assertTrue(list is RootAdapter)
            assertEquals(Plugin.SORT_SIZE, (list as RootAdapter).getSortBy())
            assertEquals(expected, (0 until list.count).map { list.getItem(it).toString() })
            // Position -1 gives the root item itself.
            assertEquals("sdk://list/", (list as RootAdapter).getItem(-1).toString())
            val parent = ListView(app)
            assertNotNull(list.getView(2, null, parent))
            Rec.calls.clear()
            // A root item's view is delegated to its own plugin with the item, position 0, a null
            // view and the display mode; the parent is not passed on.
            list.getView(0, null, parent)
            assertEquals(listOf("getView", list.getItem(0), 0, null, Plugin.DISPLAY_AS_GRID), Rec.calls.single())
        }
        // A uri that no plugin owns (and that is not the root's) is refused.
        assertThrows(RuntimeException::class.java) { root.browse("none://x/", Plugin.DISPLAY_AS_LIST, Plugin.SORT_ALPHA, 1, null) }
        // getItem fails with a NullPointerException in particular.
        assertThrows(NullPointerException::class.java) { root.getItem("none://x/", 1, false) }
    }

    @Test
    fun routesEachCallToTheOwningPlugin() {
        val root = sdkRoot(app, "folder.jar", "recorder.jar")
        // Each case must add exactly one recorded call: the method name followed by the arguments,
        // compared by equality.
        val f = File("p"); val v = View(app); val ad = ArrayAdapter<String>(app, 0)
        val cmp = Comparator<String> { a, b -> b.compareTo(a) }
        val grid = Plugin.DISPLAY_AS_GRID; val size = Plugin.SORT_SIZE
        // In search the integer literals are typed Long by the call, so the recorded list expects
        // 1L to 4L.
        val cases: List<Pair<() -> Any?, List<Any?>>> = listOf(
            { root.getItem("rec://a", 4, true) } to listOf("getItem", "rec://a", 4, true),
            { root.browse("rec://a/", grid, size, 3, ad) } to listOf("browse", "rec://a/", grid, size, 3, ad),
            { root.getView("rec://a", 2, v, grid) } to listOf("getView", "rec://a", 2, v, grid),
            { root.getViewType("rec://a", grid) } to listOf("getViewType", "rec://a", grid),
            { root.execute(v, "rec://a", ad) } to listOf("execute", v, "rec://a", ad),
            { root.exists("rec://a") } to listOf("exists", "rec://a"),
            { root.exists("rec://d/", "a") } to listOf("exists", "rec://d/", "a"),
            { root.listFiles("rec://d/", cmp) } to listOf("listFiles", "rec://d/", cmp),
            { root.mkdir("rec://d/", "n") } to listOf("mkdir", "rec://d/", "n"),
            { root.mkfile("rec://d/", "n") } to listOf("mkfile", "rec://d/", "n"),
            { root.rename("rec://a", "b") } to listOf("rename", "rec://a", "b"),
            { root.delete(listOf("rec://a", "rec://b"), false) } to listOf("delete", listOf("rec://a", "rec://b"), false),
            { root.rm("rec://a", true) } to listOf("rm", "rec://a", true),
            { root.paste(1L, 2, f, "rec://t/", "n", "rec://s") } to listOf("paste", 1L, 2, f, "rec://t/", "n", "rec://s"),
            { root.paste(1L, 2, "rec://s", "rec://t/", "n", true) } to listOf("paste", 1L, 2, "rec://s", "rec://t/", "n", true),
            { root.zip(1L, 2, "rec://t/", "z.zip", setOf("rec://a")) } to listOf("zip", 1L, 2, "rec://t/", "z.zip", setOf("rec://a")),
            { root.pipeIn(f, "rec://a", true, false) } to listOf("pipeIn", f, "rec://a", true, false),
            { root.pipeOut(f, "rec://a", true) } to listOf("pipeOut", f, "rec://a", true),
            { root.setOwner(setOf("rec://a"), "u", true) } to listOf("setOwner", setOf("rec://a"), "u", true),
            { root.setGroup(setOf("rec://a"), "g", false) } to listOf("setGroup", setOf("rec://a"), "g", false),
            { root.setPermissions(setOf("rec://a"), "644", true) } to listOf("setPermissions", setOf("rec://a"), "644", true),
            { root.createSearchAdapter(ad, "rec://d/", 2, grid, size) } to listOf("createSearchAdapter", ad, "rec://d/", 2, grid, size),
            { root.search(ad, "rec://d/", "q", true, false, 1, 2, 3, 4) } to listOf("search", ad, "rec://d/", "q", true, false, 1L, 2L, 3L, 4L),
            { root.createPreferences("rec://list/", null) } to listOf("createPreferences", "rec://list/", null),
            { root.toString("rec://list/") } to listOf("toString", "rec://list/"))
        cases.forEachIndexed { i, (call, expected) ->
            val result = call()
            assertEquals(expected, Rec.calls.last())
            assertEquals(i + 1, Rec.calls.size)
            // A String result must be the method name, which is what the recorder returns, so the
            // value came back unchanged.
            if (result is String) assertEquals(expected[0], result)
        }
        // Int results are passed back too.
        assertEquals(Plugin.VIEW_TYPE_COMPLEX, root.getViewType("rec://a", grid))

        // The folder plugin gets its own uris; archives and `*` go to the host's default plugin.
        val folder = "folder://" + dir("folder").absolutePath + "/"
        // mkfile creates the file on disk and returns its uri under the folder root.
        assertEquals(folder + "n.txt", root.mkfile(folder, "n.txt"))
        assertTrue(File(dir("folder"), "n.txt").exists())
        root.browse(folder + "a.zip", grid, size, 5, ad)
        assertEquals(listOf("browse", folder + "a.zip", grid, size, 5, ad), app.getDefaultPlugin().lastCall)
        root.getItem("$folder*.txt", 6, true)
        assertEquals(listOf("getItem", "$folder*.txt", 6, true), app.getDefaultPlugin().lastCall)

        // Uris that no plugin owns, and empty file sets, reach nobody.
        val calls = Rec.calls.size
        // Each call still returns something usable: an adapter with count 0, null from exists, and
        // a runnable that can be run.
        assertEquals(0, root.createSearchAdapter(null, "none://d/", 2, grid, size).count)
        assertNull(root.exists("none://a"))
        root.search(ad, "none://d/", "q", true, false, 1, 2, 3, 4).run()
        root.setOwner(emptySet(), "u", true)
        assertEquals(calls, Rec.calls.size)
    }

    @Test
    fun proxyServesPluginFilesThroughTheHostProvider() {
        // The port must be free first, so that no leftover server answers.
        waitForPort(listening = false)
        HostProvider.register(app)
        val root = sdkRoot(app, "folder.jar")
        // b.webm is 200,000 bytes, so it takes many 8192-byte reads.
        val files = mapOf("a.mp4" to "first clip", "b.webm" to "0123456789".repeat(20000))
        files.forEach { (name, text) -> File(dir("folder"), name).writeText(text) }
        // The server may not be listening at once, so the test polls the port.
        root.startProxy()
        try {
            waitForPort(listening = true)
            // A request line without a path is left unanswered, and its connection is closed.
            Socket("127.0.0.1", 8080).use { s -> s.soTimeout = 5000; s.getOutputStream().write("BAD\r\n".toByteArray()); assertEquals(-1, s.getInputStream().read()) }
            for ((name, text) in files) {
                // The folder uri becomes an http url on localhost:8080 whose path begins with the
                // provider name.
                val url = app.wrapContentOrProxyUri("folder://" + dir("folder").absolutePath + "/" + name)
                assertTrue(url.startsWith("http://localhost:8080/" + app.packageName + ".provider/"))
                // The whole response must equal the file text, so no status line or headers come
                // before the body.
                assertEquals(text, request("GET " + url.removePrefix("http://localhost:8080") + " HTTP/1.1\r\n\r\n", 10000))
            }
        } finally {
            // The server thread ends after its accept times out once it is interrupted; wait for the port to be freed.
            Thread.getAllStackTraces().keys.filter { t -> t.stackTrace.any { it.className == ProxyServerRunnable::class.java.name } }.forEach { it.interrupt(); it.join(20000) }
        }
        // The port must be released again so that later tests can bind it.
        waitForPort(listening = false)
    }

    /**
     * Reads until the stream ends, or until timeout ms pass with no data; a timeout ends reading
     * quietly and keeps whatever arrived.
     */
    private fun request(line: String, timeout: Int): String = Socket("127.0.0.1", 8080).use { s ->
        s.soTimeout = timeout
        s.getOutputStream().write(line.toByteArray())
        val out = java.io.ByteArrayOutputStream()
        try {
            val buf = ByteArray(8192)
            while (true) {
                // Robolectric runs main-looper work only when the test idles it, so anything the
                // server posts there gets done while the test waits.
                shadowOf(Looper.getMainLooper()).idle()
                val n = s.getInputStream().read(buf)
                if (n < 0) break
                out.write(buf, 0, n)
            }
        } catch (e: SocketTimeoutException) {
        }
        String(out.toByteArray())
    }

    /**
     * Polls every 50 ms for up to 20 s until the port matches the wanted state; otherwise the test
     * fails.
     */
    private fun waitForPort(listening: Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            // A connection that opens counts as listening; any exception counts as free.
            if (listening == try { Socket("127.0.0.1", 8080).close(); true } catch (e: Exception) { false }) return
            Thread.sleep(50)
        }
        fail("port 8080: listening should be $listening")
    }
}
