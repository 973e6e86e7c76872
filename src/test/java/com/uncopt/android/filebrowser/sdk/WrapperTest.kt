/*
 * Checks that the host can use plugin objects whose classes are not its own. OtherLoader defines a
 * second copy of the project's classes, so a folder plugin built through that copy is not a Plugin
 * to the test. PluginWrapper, ItemWrapper and the task wrappers still reach it and give the
 * expected answers, and do the same for plain classes that only have the right method names. On
 * objects that lack those methods, some calls fall back to defaults and others throw. Helper and
 * the top-level lookups are also checked against the test host's answers.
 */
package com.uncopt.android.filebrowser.sdk

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Message
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListAdapter
import android.widget.ListView
import com.uncopt.android.filebrowser.handler.handle
import com.uncopt.android.filebrowser.sdk.Plugin.Companion as P
import com.uncopt.android.task.TaskObject2Wrapper
import com.uncopt.android.task.TaskObjectWrapper
import com.uncopt.host.HostApp
import com.uncopt.host.color
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Defines the project's classes again (not the host's), as a plugin jar's own copy of the SDK. */
class OtherLoader(parent: ClassLoader) : ClassLoader(parent) {
    /**
     * The name's class-loading lock is held while checking and defining. findLoadedClass comes
     * first so a name is defined at most once, since defining the same name twice in one loader
     * throws LinkageError.
     */
    override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(getClassLoadingLock(name)) {
        // Classes outside com.uncopt, and those in com.uncopt.host, come from the parent, so
        // HostApp is shared. Every other project class is defined again from the parent's .class
        // bytes and is a different class from the test's own. If the class file is not found, the
        // !! throws NullPointerException.
        findLoadedClass(name) ?: if (!name.startsWith("com.uncopt.") || name.startsWith("com.uncopt.host.")) super.loadClass(name, resolve)
        else parent.getResourceAsStream(name.replace('.', '/') + ".class")!!.readBytes().let { defineClass(name, it, 0, it.size) }
    }
}

/**
 * Has the task methods by name only and records each callback in calls, so the test can check the
 * order. run's 42 shows up there through success.
 */
class PlainTask(val calls: ArrayList<Any?> = ArrayList()) {
    fun run(): Any = 42
    fun pre() = calls.add("pre")
    fun post(abort: Runnable?) = calls.add("post")
    fun success(a: Any) = calls.add(a)
    fun failure(canceled: Boolean) = calls.add(canceled)
    fun abort() = calls.add("abort")
}

/**
 * Has the method names of a push task. run hands back the adapter, and success marks the push as
 * done.
 */
class PlainPush(private val adapter: ListAdapter) {
    var done = false
    fun getUri() = "folder:///x/"
    fun getStackId() = 3
    fun run() = adapter
    fun success() { done = true }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class WrapperTest {
    private fun otherPlugin(s: HostSetup): Any {
        val cl = OtherLoader(javaClass.classLoader!!)
        val loop = cl.loadClass("com.uncopt.android.task.PluginLoop")
        // The copied PluginLoop has its own singleton state, so it must be set up separately from
        // the test's loop before the copied plugin can run tasks.
        loop.getMethod("setup", Application::class.java).invoke(loop.getField("INSTANCE").get(null), s.app)
        val inst = cl.loadClass("com.uncopt.android.filebrowser.plugins.folder.INSTANCE")
        return inst.getMethod("init", Context::class.java, Application::class.java, AtomicInteger::class.java)
            .invoke(inst.getField("INSTANCE").get(null), s.app, s.app, AtomicInteger())
    }

    @Test
    fun aPluginAndItemsOfAnotherClassLoader() {
        val s = HostSetup()
        File(s.dir, "a.txt").writeText("abc")
        File(s.dir, "d").mkdir()
        val w = PluginWrapper(otherPlugin(s).also { assertFalse(it is Plugin) })
        assertEquals(listOf("folder://list/", "folder://list/", "Folder", "com.uncopt.android.filebrowser.plugins.folder"),
            listOf(w.toString(), w.toString("x"), w.getName(), w.getPackageName()))
        assertEquals(listOf(s.app, s.app), listOf(w.getApplication(), w.getContext()))
        // The plugin owns folder URIs but not sdk ones.
        assertEquals(listOf(true, false, true), listOf(w.contains(s.uri("a.txt")), w.contains("sdk://list/"), w.canSort(s.uri(""))))
        // exists returns the URI when the file is there and null when it is not. The two-argument
        // form resolves a name inside a folder.
        assertEquals(listOf(s.uri("a.txt"), null, s.uri("a.txt"), s.uri("")),
            listOf(w.exists(s.uri("a.txt")), w.exists(s.uri("zz")), w.exists(s.uri(""), "a.txt"), w.parentUri(s.uri("a.txt"))))
        // The listing of a folder includes the folder's own URI as well as its children.
        assertEquals(setOf(s.uri(""), s.uri("a.txt"), s.uri("d")), w.listFiles(s.uri(""), null)!!.toSet())
        assertEquals(1, w.browse(P.DISPLAY_AS_LIST, P.SORT_ALPHA, 0).count)
        val list = w.browse(w.getItem(s.uri(""), 0, false), P.DISPLAY_AS_LIST, P.SORT_ALPHA, 0, null)
        // In the full listing, the folder d is at position 1, ahead of a.txt at position 3.
        assertEquals(listOf(s.uri("d"), s.uri("a.txt")), listOf(list.getItem(1).toString(), list.getItem(3).toString()))
        val item = w.getItem(s.uri("a.txt"), null, false)
        assertFalse(item is Item)
        val i = ItemWrapper(item)
        // The size is 3 because the file holds "abc".
        assertEquals(listOf(3L, File(s.dir, "a.txt").lastModified(), false, true, true, true, true, false, true, false),
            listOf(i.getSize(), i.getTime(), i.canBrowse(), i.canOpen(), i.canExecute(), i.canModify(null), i.canModifyContent(),
                i.isBookmark(), i.showDropdown(), i.isHidden()))
        assertTrue(ItemWrapper(ItemBuilder(s.folder, ItemTypes.FULL).setHidden(true).createItem(s.uri("secret.txt"))).isHidden())
        assertEquals(Plugin.VIEW_TYPE_NORMAL, w.getViewType(item, P.DISPLAY_AS_LIST))
        assertEquals("a.txt", w.getView(item, 0, null, P.DISPLAY_AS_LIST).findViewById<View>(s.app.getId(Ids.ITEM_NAME))!!
            .getTag(s.app.getId(Ids.FASTTEXTVIEW_TEXT)))
        assertEquals(s.uri("") + "n/", w.mkdir(s.uri(""), "n"))
        assertEquals(s.uri("f.txt"), w.mkfile(s.uri(""), "f.txt"))
        // Making the same folder or file a second time gives null.
        assertEquals(listOf(null, null), listOf(w.mkdir(s.uri(""), "n"), w.mkfile(s.uri(""), "f.txt")))
        w.rm(s.uri("f.txt"), false)
        assertFalse(File(s.dir, "f.txt").exists())
        assertEquals(emptyList<Any>(), w.createPreferences(s.uri(""), null))
        val rename = TaskObjectWrapper(w.rename(s.uri("a.txt"), "b.txt")!!)
        // The callbacks go through the wrapper before run, and run then renames the file and
        // returns the new URI.
        rename.pre(); rename.success("s"); rename.failure(false); rename.post(null); rename.abort()
        assertEquals(s.uri("b.txt"), rename.run())
        assertTrue(File(s.dir, "b.txt").exists())
        assertEquals(s.uri("g.txt"), TaskObjectWrapper(w.newFile(s.uri(""), "g.txt")!!).run())
        // an object that lacks the methods
        val bare = ItemWrapper(Any())
        // When the method is missing, getSize returns 0L, canOpen throws NullPointerException and
        // contains returns false.
        assertEquals(0L, bare.getSize())
        assertThrows(NullPointerException::class.java) { bare.canOpen() }
        assertFalse(PluginWrapper(Any()).contains(s.uri("")))
    }

    @Test
    fun taskObjectsOfAnotherClassLoaderReachTheHost() {
        val s = HostSetup()
        val task = PlainTask()
        val t2 = TaskObject2Wrapper(task)
        // The host's handler runs the settings task, calling pre, then run, then success with
        // run's result, then post.
        handle(s.app).sendMessage(Message.obtain(null, Plugin.MESSAGE_RUN_SETTINGS_TASK, t2))
        assertTrue(s.idleUntil { s.app.tasksDone == 1 })
        assertEquals(listOf("pre", 42, "post"), task.calls)
        t2.failure(true); t2.abort()
        // failure and abort are passed straight to the plain task.
        assertEquals(listOf(true, "abort"), task.calls.drop(3))
        val push = PlainPush(ArrayAdapter<String>(s.app, 0))
        val pw = PushTaskObjectWrapper(push)
        assertEquals(listOf("folder:///x/", 3), listOf(pw.getUri(), pw.getStackId()))
        // On this message the host takes the adapter from run, shows it, and then calls success.
        handle(s.app).sendMessage(Message.obtain(null, Plugin.MESSAGE_START_FRAGMENT, pw))
        assertTrue(s.idleUntil { push.done })
        assertSame(push.run(), s.app.lastAdapter)
        assertThrows(NullPointerException::class.java) { TaskObject2Wrapper(Any()).pre() }
        assertThrows(NullPointerException::class.java) { TaskObjectWrapper(Any()).success("s") }
        assertThrows(NullPointerException::class.java) { PushTaskObjectWrapper(Any()).getUri() }
        // On an object without the method, abort alone does nothing instead of throwing.
        TaskObjectWrapper(Any()).abort()
    }

    @Test
    fun helperAndLookupsReachTheHost() {
        val s = HostSetup()
        val p = s.folder
        val app = s.app
        assertEquals("Directories", Helper.getString(p, Strings.DIRECTORIES))
        assertSame(app.activity, Helper.getActivity(p))
        assertSame(app.handle(), Helper.getHandler(p))
        assertEquals(app.getId(Ids.ITEM_NAME), Helper.getId(p, Ids.ITEM_NAME))
        assertSame(Typeface.DEFAULT, Helper.getTypeface(p, Typefaces.ROBOTO_CONDENSED))
        assertTrue(Helper.getLayout(p, Layouts.LIST, null) is ListView)
        // A 10dp drawable is 10 times the display density wide, rounded to a whole pixel.
        assertEquals(Math.round(10 * app.resources.displayMetrics.density), Helper.getDrawable(p, Drawables.IC_FILE, 10).intrinsicWidth)
        // the three lookups that Context's final getters shadow give the host's ordinal answers
        for (ord in listOf(Colors.FOCUSED_OVERLAY, Colors.TITLE_BAR_LINE, Drawables.IC_FILE)) {
            assertEquals(color(ord), Helper.getColor(p, ord))
            assertEquals(color(ord), getColor(app, ord))
            assertEquals(color(ord), (Helper.getDrawable(p, ord) as ColorDrawable).color)
        }
        assertEquals(Color.DKGRAY, Helper.getColorStateList(p, ColorStateLists.DARK).defaultColor)
        assertEquals(Color.WHITE, getColorStateList(app, ColorStateLists.LIGHT).defaultColor)
        // A URI ending in '/' gets the folder icon, and one without gets the file icon.
        assertEquals(listOf(Drawables.IC_FOLDER, Drawables.IC_FILE), listOf(getFileIconResOrd(app, "folder:///d/"), getFileIconResOrd(app, "folder:///a")))
        processUpdt(app, 5L, mapOf("a" to "b"), 2)
        assertEquals(listOf(5L, mapOf("a" to "b"), 2), app.lastUpdate)
        assertEquals(listOf(true, false), listOf(isPickValid(app, "image/*", "folder:///a.png"), isPickValid(app, "image/*", "folder:///a.txt")))
        // String ordinal 99 has no answer, and getStr throws a RuntimeException.
        assertThrows(RuntimeException::class.java) { getStr(app, 99) }
        app.activity = null
        // Once the host has no activity, Helper.getActivity throws NullPointerException.
        assertThrows(NullPointerException::class.java) { Helper.getActivity(p) }
    }
}
