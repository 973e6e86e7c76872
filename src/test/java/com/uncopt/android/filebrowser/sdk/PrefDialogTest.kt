/*
 * Drives the SDK's own preference classes on a real preference screen built by prefScreen from a
 * factory of preferences. Each test opens a dialog by clicking a preference, then acts on its
 * buttons or list rows. It then checks the stored value, the shared preferences and the row
 * summary, and what comes back after the activity is recreated or the saved state is parcelled.
 * press and tap call prefIdle after each click so the checks that follow see the settled state.
 */
package com.uncopt.android.filebrowser.sdk

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.preference.Preference
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.TextView
import com.uncopt.android.getStringSetCompat
import com.uncopt.host.HostApp
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class PrefDialogTest {

    /** A plugin's own dialog preference, recording what onDialogClosed is told. */
    class Confirm(ctx: Context) : DialogPreference(ctx, null) {
        /**
         * One entry per close, in order: true for OK, false for Cancel, back, or a dismissal by
         * recreation.
         */
        val closed = ArrayList<Boolean>()
        override fun onDialogClosed(positiveResult: Boolean) { closed.add(positiveResult) }
    }

    private fun Dialog.press(id: Int) { findViewById<View>(id)!!.performClick(); prefIdle() }
    /**
     * Choice dialogs put their ListView as the first child of android.R.id.custom.
     */
    private fun Dialog.list() = findViewById<ViewGroup>(android.R.id.custom)!!.getChildAt(0) as ListView
    /**
     * Builds the row view through the adapter and clicks it the way the ListView itself would.
     */
    private fun ListView.tap(i: Int) { performItemClick(adapter.getView(i, null, this), i, i.toLong()); prefIdle() }

    @Test
    fun dialogOpensClosesAndSurvivesRecreation() {
        val c = prefScreen { ctx -> listOf(Confirm(ctx).apply { key = "confirm"; title = "Reset"; setDialogMessage("Sure?") }) }
        var a = c.get()
        var p = a.get<Confirm>("confirm")
        a.click(p)
        // dialog is non-null only while it shows.
        val d = p.dialog!!
        assertTrue(d.isShowing)
        assertEquals("Reset", d.findViewById<TextView>(android.R.id.title)!!.text.toString())
        assertEquals("Sure?", d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        a.click(p) // a second click while it shows opens no other dialog
        assertSame(d, p.dialog)
        // OK (button1) closes the dialog, clears dialog to null and reports true.
        d.press(android.R.id.button1)
        assertFalse(d.isShowing)
        assertNull(p.dialog)
        assertEquals(listOf(true), p.closed)
        a.click(p)
        p.dialog!!.press(android.R.id.button2)
        a.click(p)
        // cancel() reports false, the same as the negative button.
        p.dialog!!.cancel() // back key
        prefIdle()
        assertEquals(listOf(true, false, false), p.closed)

        // open while the activity is re-created: the new screen shows it again, and OK reaches the new preference
        a.click(p)
        // The old preference is kept to check what it was told when its activity went away.
        val old = p
        a = c.recreate().get()
        prefIdle()
        p = a["confirm"]
        assertNotSame(old, p)
        // Recreation closed the old dialog as a negative result, adding a fourth entry, false.
        assertEquals(listOf(true, false, false, false), old.closed)
        assertTrue(p.dialog!!.isShowing)
        assertEquals("Reset", p.dialog!!.findViewById<TextView>(android.R.id.title)!!.text.toString())
        p.dialog!!.press(android.R.id.button1)
        // The new preference receives only the OK.
        assertEquals(listOf(true), p.closed)
        // closed, nothing comes back after another recreation
        assertNull(c.recreate().get().get<Confirm>("confirm").dialog)
    }

    @Test
    fun editTextSavesRefusesAndKeepsItsText() {
        val c = prefScreen { ctx ->
            listOf(EditTextPreference(ctx, null).apply { key = "user"; title = "User"; regex = "[a-z]+" },
                EditTextPreference(ctx, null).apply { key = "temp"; title = "Temp"; isPersistent = false })
        }
        var a = c.get()
        val p = a.get<EditTextPreference>("user")
        a.click(p)
        // Only the state bits are compared; "always visible" makes the keyboard show with the
        // dialog.
        val mode = p.dialog!!.window!!.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE, mode)
        // The EditText is placed inside the android.R.id.edit container.
        assertSame(p.dialog!!.findViewById<ViewGroup>(android.R.id.edit)!!, p.editText.parent)
        p.editText.setText("alice")
        p.dialog!!.press(android.R.id.button1)
        assertEquals("alice", p.text)
        assertEquals("alice", p.sharedPreferences.getString("user", null))
        // A saved text is also persisted and becomes the row's summary.
        assertEquals("alice", a.row(p).findViewById<TextView>(android.R.id.summary)!!.text.toString())

        // text that fails the regex turns red and is not saved; Cancel saves nothing either
        a.click(p)
        assertEquals("alice", p.editText.text.toString())
        // "bob7" fails the regex [a-z]+ because of the digit.
        p.editText.setText("bob7")
        assertEquals(Color.rgb(237, 28, 36), p.editText.currentTextColor)
        assertFalse(p.dialog!!.findViewById<View>(android.R.id.button1)!!.isEnabled)
        p.dialog!!.press(android.R.id.button1)
        a.click(p)
        p.editText.setText("carol")
        // Valid text enables OK again.
        assertTrue(p.dialog!!.findViewById<View>(android.R.id.button1)!!.isEnabled)
        p.dialog!!.press(android.R.id.button2)
        assertEquals("alice", p.text)
        assertEquals("alice", p.sharedPreferences.getString("user", null))
        // a listener's veto keeps the text too
        p.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ -> false }
        a.click(p)
        p.editText.setText("dave")
        p.dialog!!.press(android.R.id.button1)
        assertEquals("alice", p.text)

        // a non-persistent text lives in the saved state; an open dialog comes back with it
        val t = a.get<EditTextPreference>("temp")
        a.click(t)
        t.editText.setText("draft")
        t.dialog!!.press(android.R.id.button1)
        // Reopened just before recreation, so the dialog has to come back too.
        a.click(t)
        a = c.recreate().get()
        prefIdle()
        val t2 = a.get<EditTextPreference>("temp")
        assertEquals("draft", t2.text)
        assertTrue(t2.dialog!!.isShowing)
        assertEquals("draft", t2.editText.text.toString())
        // Nothing was written to shared preferences for temp.
        assertFalse(t2.sharedPreferences.contains("temp"))
        assertEquals("alice", a.get<EditTextPreference>("user").text)
    }

    @Test
    fun singleChoiceSavesShowsAndSurvivesRecreation() {
        fun make(ctx: Context, k: String) = SingleChoiceListPreference(ctx, null).apply {
            key = k; title = "Sort"; entries = arrayOf("Name", "Size", "Date"); entryValues = arrayOf("n", "s", "d")
        }
        val c = prefScreen { ctx -> listOf(make(ctx, "sort"), make(ctx, "temp").apply { isPersistent = false }) }
        var a = c.get()
        val p = a.get<SingleChoiceListPreference>("sort")
        a.click(p)
        // The dialog's button3 is hidden.
        assertEquals(View.GONE, p.dialog!!.findViewById<View>(android.R.id.button3)!!.visibility)
        var list = p.dialog!!.list()
        assertEquals(listOf("Name", "Size", "Date"), (0..2).map { (list.adapter.getView(it, null, list).findViewById<CheckedTextView>(android.R.id.text1)!!).text.toString() })
        // Tapping a row saves the choice and closes the dialog without an OK press.
        list.tap(1) // a radio row chooses and closes
        assertNull(p.dialog)
        assertEquals("s", p.getValue())
        assertEquals("Size", p.getEntry())
        assertEquals("s", p.sharedPreferences.getString("sort", null))
        // The summary shows the stored value "s", while getEntry gives the label "Size".
        assertEquals("s", a.row(p).findViewById<TextView>(android.R.id.summary)!!.text.toString())
        // reopened, the chosen row is the checked one
        val checked = { l: ListView -> (0..2).map { (l.adapter.getView(it, null, l) as ViewGroup).findViewById<CheckedTextView>(android.R.id.text1)!!.isChecked } }
        a.click(p)
        list = p.dialog!!.list()
        assertEquals(listOf(false, true, false), checked(list))
        // the same row again asks no listener; a vetoed row changes nothing
        val asked = ArrayList<Any>()
        p.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, v -> asked.add(v); false }
        // Tapping row 1, which is already chosen, does not ask the listener; row 2 asks with "d"
        // and is vetoed, so the value stays "s".
        list.tap(1)
        a.click(p)
        p.dialog!!.list().tap(2)
        assertEquals(listOf<Any>("d"), asked)
        assertEquals("s", p.getValue())
        // A value not among entryValues gives -1.
        assertEquals(-1, p.findIndexOfValue("x"))

        // a non-persistent choice is kept in the saved state; a dialog open then comes back with it checked
        a.click(a["temp"])
        a.get<SingleChoiceListPreference>("temp").dialog!!.list().tap(2)
        a.click(a["temp"])
        a = c.recreate().get()
        prefIdle()
        assertEquals("d", a.get<SingleChoiceListPreference>("temp").getValue())
        // The restored choice "d" is row 2, so only that row is checked.
        assertEquals(listOf(false, false, true), checked(a.get<SingleChoiceListPreference>("temp").dialog!!.list()))
        assertEquals("s", a.get<SingleChoiceListPreference>("sort").getValue())
    }

    @Test
    fun multiSelectSavesTheSetAndListsLabels() {
        val a = prefScreen { ctx ->
            listOf(MultiSelectListPreference(ctx, null).apply {
                key = "types"; title = "Types"; entries = arrayOf("Images", "Videos", "Music"); entryValues = arrayOf("img", "vid", "mus")
            })
        }.get()
        val p = a.get<MultiSelectListPreference>("types")
        a.click(p)
        var list = p.dialog!!.list()
        // Each tap toggles a row: 2 on, 0 on, 1 on, 1 off, which leaves Images and Music.
        list.tap(2)
        list.tap(0)
        list.tap(1)
        list.tap(1) // chosen, then dropped again
        assertEquals(listOf(true, false, true), p.selectedItems!!.toList())
        p.dialog!!.press(android.R.id.button1)
        // values holds the entryValues of the checked rows, and the summary joins their labels
        // with ", " in entries order.
        assertEquals(setOf("img", "mus"), p.values)
        assertEquals(setOf("img", "mus"), p.sharedPreferences.getStringSetCompat("types", emptySet()))
        assertEquals("Images, Music", p.summary)
        assertEquals("Images, Music", a.row(p).findViewById<TextView>(android.R.id.summary)!!.text.toString())

        // reopened: rows show the saved set; Cancel drops the edit
        a.click(p)
        list = p.dialog!!.list()
        assertTrue(list.adapter.getView(2, null, list).findViewById<CheckedTextView>(android.R.id.text1)!!.isChecked)
        // Unticking Music then pressing Cancel leaves the saved set and summary as they were.
        list.tap(2)
        p.dialog!!.press(android.R.id.button2)
        assertEquals("Images, Music", p.summary)
        assertEquals(setOf("img", "mus"), p.sharedPreferences.getStringSetCompat("types", emptySet()))
        // a veto keeps the saved set
        p.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ -> false }
        a.click(p)
        p.dialog!!.list().tap(1)
        p.dialog!!.press(android.R.id.button1)
        assertEquals("Images, Music", p.summary)
    }

    @Test
    fun savedStatesSurviveParcelling() {
        // Every value preference is non-persistent, so after restore its state can only come from
        // the saved hierarchy state.
        fun make(ctx: Context) = listOf(
            SwitchPreference(ctx, null).apply { key = "sw"; isPersistent = false },
            EditTextPreference(ctx, null).apply { key = "ed"; isPersistent = false },
            SingleChoiceListPreference(ctx, null).apply { key = "sc"; isPersistent = false; entries = arrayOf("A", "B"); entryValues = arrayOf("a", "b") },
            MultiSelectListPreference(ctx, null).apply { key = "ms"; isPersistent = false; entries = arrayOf("A", "B", "C"); entryValues = arrayOf("a", "b", "c") },
            Confirm(ctx).apply { key = "dl"; title = "Reset" })
        val a = prefScreen(::make).get()
        a.get<SwitchPreference>("sw").checked = true
        a.get<EditTextPreference>("ed").text = "x"
        a.get<SingleChoiceListPreference>("sc").setValue("b")
        a.get<MultiSelectListPreference>("ms").setValues(setOf("a", "c"))
        a.click(a["dl"])
        val state = Bundle()
        a.preferenceScreen.saveHierarchyState(state)
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // A round trip through a Parcel forces each saved state to really be written and read;
        // setting the classLoader lets the SDK's own state classes be rebuilt.
        val back = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = PrefDialogTest::class.java.classLoader }
        parcel.recycle()

        val b = prefScreen(::make).get()
        // Restoring onto a fresh screen brings back every value, and reopens the dialog that was
        // showing.
        b.preferenceScreen.restoreHierarchyState(back)
        prefIdle()
        assertTrue(b.get<SwitchPreference>("sw").checked)
        assertEquals("x", b.get<EditTextPreference>("ed").text)
        assertEquals("b", b.get<SingleChoiceListPreference>("sc").getValue())
        assertEquals(setOf("a", "c"), b.get<MultiSelectListPreference>("ms").values)
        assertTrue(b.get<Confirm>("dl").dialog!!.isShowing)
    }
}
