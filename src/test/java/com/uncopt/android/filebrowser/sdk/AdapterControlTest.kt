/*
 * Tests the adapter control extensions on `ListAdapter` across three kinds of adapter. The first
 * is one produced by the host browse, where each control acts on the real listing and fires the
 * registered observer. The second is `PlainAdapter`, a class outside `ItemAdapter` that offers
 * same-named public methods; controls reach those methods, and its `calls` list shows which method
 * each control hit and in what order. The third is a plain `ArrayAdapter` with none of these
 * methods, which gets fixed defaults and ignores setters.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.database.DataSetObserver
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import com.uncopt.android.filebrowser.sdk.Plugin.Companion as P
import com.uncopt.android.uri.URI
import com.uncopt.host.HostApp
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** An adapter of another class loader: not an ItemAdapter, same public methods. */
class PlainAdapter(private val plugin: Any) : BaseAdapter() {
    /**
     * Holds one entry per setter or method call, in call order, so the second test can compare the
     * whole sequence at once.
     */
    val calls = ArrayList<Any?>()
    /**
     * The setter logs its value; setting `DISPLAY_AS_SEARCH_LIST` is expected to log "displayAs
     * 2".
     */
    var displayAs: Byte = P.DISPLAY_AS_GRID
        set(v) { field = v; calls.add("displayAs $v") }
    var sortBy: Byte = P.SORT_TIME
        set(v) { field = v; calls.add("sortBy $v") }
    var pauseUpdate = false
    var show = false
    /**
     * `getStack()` reads this back, so the test expects 7 rather than the default 0.
     */
    val stackId = 7
    /**
     * Returned as the full-width cell positions, [0, 4].
     */
    val labelIndices = arrayListOf(0, 4)
    fun getPlugin() = plugin
    fun isSelectable() = true
    fun canSearch() = false
    fun connect() { calls.add("connect") }
    fun disconnect() { calls.add("disconnect") }
    /**
     * Logs the map object itself, so the test compares that entry with `mapOf("k" to "v")` by
     * equality.
     */
    fun update(map: Map<String, String>?) { calls.add(map) }
    fun changed() { calls.add("changed") }
    fun showHiddenFiles(show: Boolean) { this.show = show }
    /**
     * The drawable's colour is the position, so the test can see that the position is passed
     * through unchanged (5 gives colour 5).
     */
    fun getThumbnailDrawable(context: Context?, key: String, pos: Int): Drawable = ColorDrawable(pos)
    /**
     * An empty adapter: only its control methods matter here.
     */
    override fun getCount() = 0
    override fun getItem(position: Int): Any? = null
    override fun getItemId(position: Int) = 0L
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? = null
}

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class AdapterControlTest {
    @Test
    fun controlsOfAnItemAdapter() {
        val s = HostSetup()
        // Writes files of 3, 1 and 2 bytes, so a size sort orders them b, .c, a; the leading dot
        // makes .c.txt hidden.
        for ((n, size) in listOf("a.txt" to 3, "b.txt" to 1, ".c.txt" to 2)) File(s.dir, n).writeText("x".repeat(size))
        File(s.dir, "d").mkdir()
        val a: android.widget.ListAdapter = s.browse()
        var changes = 0
        a.registerDataSetObserver(object : DataSetObserver() { override fun onChanged() { changes++ } })
        fun names() = (0 until a.count).map { URI.getName(a.getItem(it).toString()) }
        // A freshly browsed adapter starts as a list, sorted alphabetically, on stack 1.
        assertEquals(listOf<Number>(P.DISPLAY_AS_LIST, P.SORT_ALPHA, 1), listOf<Number>(a.displayAsByte(), a.sortByByte(), a.getStack()))
        // Each control from here on fires `onChanged` exactly once, so `changes` counts 1, 2, 3, 4
        // in step.
        a.setSortByByte(P.SORT_SIZE)
        assertEquals(listOf<Number>(P.SORT_SIZE, 1), listOf<Number>(a.sortByByte(), changes))
        // `drop(3)` skips the Directories label, folder d and the Files label, which lead the
        // rows.
        assertEquals(listOf("b.txt", ".c.txt", "a.txt"), names().drop(3))
        a.setDisplayAsByte(P.DISPLAY_AS_GRID)
        // In grid mode the expected full-width positions are those of the label rows at 0 and 2.
        assertEquals(listOf<Any>(P.DISPLAY_AS_GRID, 2, listOf(0, 0, 2)), listOf(a.displayAsByte(), changes, a.getFullWidthCellPositions()))
        a.showHiddenFiles(false)
        // Hiding hidden files removes .c.txt from the listing.
        assertEquals(listOf<Any>(false, 3), listOf(a.mustShowHiddenFile(), changes))
        assertEquals(listOf("b.txt", "a.txt"), names().drop(3))
        a.notifyChange()
        assertEquals(4, changes)
        // A browsed adapter can search, unlike `PlainAdapter`, and starts with updates not paused.
        assertEquals(listOf(true, true, false), listOf(a.isSelectable(), a.canSearch(), a.isUpdtPaused()))
        a.pauseUpdt(true)
        assertTrue(a.isUpdtPaused())
        assertSame(s.folder, a.plug())
        a.link()
        // `link` registers the adapter itself in the folder's listener list, so the check uses
        // identity.
        assertTrue(s.folder.mInfo.listeners.any { it === a })
        File(s.dir, "e.txt").writeText("e")
        // A null map still rescans. The new file appears asynchronously, so `idleUntil` polls for
        // it.
        a.updt(null)
        assertTrue(s.idleUntil { names().contains("e.txt") })
        a.unlink()
        assertFalse(s.folder.mInfo.listeners.any { it === a })
    }

    @Test
    fun controlsOfAnAdapterOfAnotherClassLoader() {
        val s = HostSetup()
        val p = PlainAdapter(s.folder)
        // These values come from `PlainAdapter`'s own members, not from the defaults.
        assertEquals(listOf<Number>(P.DISPLAY_AS_GRID, P.SORT_TIME, 7), listOf<Number>(p.displayAsByte(), p.sortByByte(), p.getStack()))
        p.setDisplayAsByte(P.DISPLAY_AS_SEARCH_LIST)
        p.setSortByByte(P.SORT_ALPHA_REV)
        p.link(); p.updt(mutableMapOf("k" to "v")); p.notifyChange(); p.unlink()
        // `SORT_ALPHA_REV` is logged as 1. The order shows that `link`, `updt`, `notifyChange` and
        // `unlink` map to connect, update, changed and disconnect.
        assertEquals(listOf("displayAs 2", "sortBy 1", "connect", mapOf("k" to "v"), "changed", "disconnect"), p.calls)
        p.pauseUpdt(true)
        p.showHiddenFiles(true)
        assertEquals(listOf(true, true, true, false), listOf(p.isUpdtPaused(), p.mustShowHiddenFile(), p.isSelectable(), p.canSearch()))
        assertEquals(listOf(0, 4), p.getFullWidthCellPositions())
        assertEquals(5, (p.getThumbnailDrawable(s.app, "k", 5) as ColorDrawable).color)
        assertSame(s.folder, p.plug())
        // When the adapter's plugin is the default plugin, `plug()` returns a `PluginWrapper`
        // around it instead of the object itself.
        assertSame(s.app.getDefaultPlugin(), (PlainAdapter(s.app.getDefaultPlugin()).plug() as PluginWrapper).delegate)
        // an adapter without these methods gives the defaults, and setters do nothing
        val other = ArrayAdapter<String>(s.app, 0)
        // None of these calls throws, and the assertion below shows that none took effect.
        other.setSortByByte(P.SORT_SIZE); other.link(); other.pauseUpdt(true)
        assertEquals(listOf<Any>(P.DISPLAY_AS_LIST, P.SORT_ALPHA, 0, false, true, false, emptyList<Int>()),
            listOf(other.displayAsByte(), other.sortByByte(), other.getStack(), other.isSelectable(), other.canSearch(), other.isUpdtPaused(), other.getFullWidthCellPositions()))
        assertNull(other.getThumbnailDrawable(s.app, "k", 0))
        // Without a plugin method there is no default, so `plug()` throws.
        assertThrows(NullPointerException::class.java) { other.plug() }
    }
}
