/*
 * Checks how the folder plugin chooses view types and fills row views for its items in each
 * display mode. Views are inspected through tags set on their parts, found by ids that the app
 * maps with getId: the text a fast text view shows, the resource or bitmap id an icon shows, and a
 * thumbnail marker. Items come either from the folder plugin for files created in s.dir or
 * straight from ItemBuilder, and the views are compared with those files.
 */
package com.uncopt.android.filebrowser.sdk

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.uncopt.android.filebrowser.sdk.Plugin.Companion as P
import com.uncopt.android.filebrowser.string.toDateString
import com.uncopt.host.HostApp
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class ItemViewTest {
    /**
     * Created on first use inside a test, one per test instance.
     */
    private val s by lazy { HostSetup() }
    /**
     * Ids constants are mapped to real view ids through app.getId before lookup; a missing part
     * gives null.
     */
    private fun part(v: View, id: Int): View? = v.findViewById(s.app.getId(id))
    /**
     * The text is read from a tag, not from a TextView, and is null when the part is absent.
     */
    private fun text(v: View, id: Int) = part(v, id)?.getTag(s.app.getId(Ids.FASTTEXTVIEW_TEXT))
    /**
     * The icon tag holds the drawable resource or the bitmap id shown, as the 77 check below
     * confirms.
     */
    private fun icon(v: View) = part(v, Ids.ITEM_ICON)!!.getTag(s.app.getId(Ids.IMAGE_OPTIMIZER))
    private fun bitmap(v: View) = ((part(v, Ids.ITEM_ICON) as ImageView).drawable as BitmapDrawable).bitmap

    @Test
    fun viewTypesByItemAndMode() {
        File(s.dir, "a.txt").writeText("a")
        File(s.dir, "d").mkdir()
        val a = s.browse()
        val label = a.getItem(0)!!
        val full = s.folder.getItem(s.uri("a.txt"), 0, false)
        val simple = ItemBuilder(s.folder).createItem(s.uri("a.txt"))
        val root = s.folder.browse(P.DISPLAY_AS_LIST, P.SORT_ALPHA, 0).getItem(0)!!
        // Across modes 0..3 the label is type 0, the root row and a simple item are 1, and a full
        // item is 2 in modes 0 and 1 but 3 in modes 2 and 3.
        for (mode in 0..3) assertEquals(listOf(0, 1, 1, if (mode > 1) 3 else 2), listOf(label, root, simple, full).map { s.folder.getViewType(it, mode.toByte()) })
        // A "*" uri is handed to the host's default plugin, as lastCall records.
        assertEquals(Plugin.VIEW_TYPE_SIMPLE, s.folder.getViewType(s.uri("*"), P.DISPLAY_AS_GRID))
        assertEquals(listOf("getViewType", s.uri("*"), P.DISPLAY_AS_GRID), s.app.getDefaultPlugin().lastCall)
        // A plain file uri given as a String is not accepted here and throws.
        assertThrows(UnsupportedOperationException::class.java) { s.folder.getViewType(s.uri("a.txt"), P.DISPLAY_AS_LIST) }
    }

    @Test
    fun fullItemsShowIconByFileTypeSizeDateAndDropdown() {
        // The expected icon follows the file type; "d" is made as a folder, every other name as a
        // three-byte file.
        val icons = mapOf("b.png" to Drawables.IC_PICTURE, "c.zip" to Drawables.IC_ARCHIVE, "v.mp4" to Drawables.IC_VIDEO,
            "a.txt" to Drawables.IC_FILE, "d" to Drawables.IC_FOLDER)
        for (name in icons.keys) if (name == "d") File(s.dir, name).mkdir() else File(s.dir, name).writeText("abc")
        for (mode in 0..3) for ((name, res) in icons) {
            val item = s.folder.getItem(s.uri(name), 0, false) as FullItem
            val v = s.folder.getView(item, 3, null, mode.toByte())
            assertEquals("$name $mode", res, icon(v))
            assertEquals(name, text(v, Ids.ITEM_NAME))
            // From DISPLAY_AS_SEARCH_LIST upward a row also shows the full path, with a slash for
            // the folder; lower modes have no path part.
            if (mode >= P.DISPLAY_AS_SEARCH_LIST) assertEquals(File(s.dir, name).absolutePath + if (name == "d") "/" else "", text(v, Ids.PATH_NAME))
            else assertNull(part(v, Ids.PATH_NAME))
            // Folders hide the whole details part, so size and date are only checked for files.
            if (name == "d") { assertEquals(View.GONE, part(v, Ids.ITEM_DETAILS)!!.visibility); continue }
            assertEquals(View.VISIBLE, part(v, Ids.ITEM_DETAILS)!!.visibility)
            // Three bytes show as "3.00 B"; the non-breaking space is swapped for a plain one
            // before comparing.
            assertEquals("3.00 B", text(v, Ids.ITEM_SIZE).toString().replace('\u00a0', ' '))
            assertEquals(File(s.dir, name).lastModified().toDateString(), text(v, Ids.ITEM_DATE))
            // grid cells: pictures and videos have thumbnails
            val thumb = v.getTag(s.app.getId(Ids.IMAGE_THUMBNAIL))
            // In odd modes the thumbnail tag is 1 for pictures and videos and 0 for other files;
            // in even modes there is no tag.
            if (mode % 2 == 1) assertEquals(name, if (name == "b.png" || name == "v.mp4") 1 else 0, thumb) else assertNull(thumb)
        }
        val item = s.folder.getItem(s.uri("a.txt"), 0, false)
        // Clicking the thumb part opens the dropdown only after the looper runs, hence idleUntil.
        val thumb = part(s.folder.getView(item, 0, null, P.DISPLAY_AS_LIST), Ids.THUMB)!!.apply { performClick() }
        assertTrue(s.idleUntil { s.app.lastDropdown != null })
        // The dropdown is given the item itself and the view that was clicked.
        assertSame(item, s.app.lastDropdown!![0])
        assertSame(thumb, s.app.lastDropdown!![1])
    }

    @Test
    fun simpleDefaultAndLabelViews() {
        val bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // A simple item shows the drawable it was given and hides the thumb, and hides the size
        // even though one was set.
        val drawn = ItemBuilder(s.folder).setDrawableRes(Drawables.IC_VIDEO).setSize(5L).createItem(s.uri("a.txt"))
        val v = s.folder.getView(drawn, 0, null, P.DISPLAY_AS_LIST)
        assertEquals(Drawables.IC_VIDEO, icon(v))
        assertEquals("a.txt", text(v, Ids.ITEM_NAME))
        assertEquals(View.GONE, part(v, Ids.THUMB)!!.visibility)
        assertEquals(View.GONE, part(v, Ids.ITEM_SIZE)!!.visibility)
        // With a bitmap and an id, the icon tag is the id 77 and the image is that same bitmap, in
        // list and grid alike.
        val pictured = ItemBuilder(s.folder).setBitmap(bmp).setBitmapId(77).createItem(s.uri("b.txt"))
        for (mode in listOf(P.DISPLAY_AS_LIST, P.DISPLAY_AS_GRID)) {
            val w = s.folder.getView(pictured, 0, null, mode)
            assertEquals(77, icon(w))
            assertSame(bmp, bitmap(w))
        }
        // the root row: the info's drawable, the default icon, or the info's bitmap
        val rv = s.folder.browse(P.DISPLAY_AS_LIST, P.SORT_ALPHA, 0).getView(0, null, null)!!
        // The folder plugin's root row shows IC_FOLDER and the name "Folder".
        assertEquals(listOf(Drawables.IC_FOLDER, "Folder"), listOf(icon(rv), text(rv, Ids.ITEM_NAME)))
        val plain = ExtraInfo().plugin(s.app)
        // An info with neither drawable nor bitmap falls back to IC_SDK.
        assertEquals(Drawables.IC_SDK, icon(plain.browse(P.DISPLAY_AS_GRID, P.SORT_ALPHA, 0).getView(0, null, null)!!))
        assertSame(bmp, bitmap(ExtraInfo(bmp).plugin(s.app).browse(P.DISPLAY_AS_LIST, P.SORT_ALPHA, 0).getView(0, null, null)!!))
        // With a file present, the first browsed row is the "FILES" label.
        File(s.dir, "a.txt").createNewFile()
        val label = s.browse().getView(0, null, null)!!
        assertEquals("FILES", text(label, Ids.ITEM_NAME))
    }

    @Test
    fun itemBuilderTypesDefaultsAndLabelCheck() {
        // SIMPLE items can execute but cannot open, browse or be modified; FULL items open and
        // browse but do not execute, and setWritable(false) makes canModify false.
        val simple = ItemBuilder(s.folder, ItemTypes.SIMPLE).createItem(s.uri("a.txt"))
        val full = ItemBuilder(s.folder, ItemTypes.FULL).setWritable(false).createItem(s.uri("a.zip"))
        assertTrue(simple is SimpleItem && full is FullItem)
        assertEquals(listOf(true, false, false, false), listOf(simple.canExecute(), simple.canModify(null), simple.canOpen(), simple.canBrowse()))
        assertEquals(listOf(false, false, true, true), listOf(full.canExecute(), full.canModify(null), full.canOpen(), full.canBrowse()))
        // A uri ending in "/" is browsable by default.
        assertTrue(ItemBuilder(s.folder).createItem("folder:///x/d/").canBrowse())
        // The scheme, host, folder and name are joined, with the space encoded.
        assertEquals("folder://host/x/a%20b", ItemBuilder(s.folder).createItem("folder", "/x", "a b", "host").toString())
        // An unknown item type, 5, throws.
        assertThrows(UnsupportedOperationException::class.java) { ItemBuilder(s.folder, 5).createItem(s.uri("a.txt")) }
        val l = { n: Int -> Label("L$n", 0, n, "folder:///x/") }
        val list = mutableListOf<FastSortItem>(l(1), l(2), simple, l(3))
        // checkLabels drops a label that is directly followed by another label or that ends the
        // list: L1 goes before L2, L3 goes at the end, and L2 stays because simple follows it; a
        // lone label leaves the list empty.
        ItemUtil.checkLabels(list)
        assertEquals(listOf(l(2), simple).map { it.toString() }, list.map { it.toString() })
        assertTrue(mutableListOf<FastSortItem>(l(1)).also { ItemUtil.checkLabels(it) }.isEmpty())
    }
}
