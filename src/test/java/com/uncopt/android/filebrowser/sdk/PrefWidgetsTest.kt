/*
 * Exercises the host's preference widgets on screens built by prefScreen: category titles and
 * icons, a collapsible category, a Switch driven by click, drag and key, a CheckBox, and a Button
 * row. Each test gets the preference by key, binds its row through PrefActivity.row, and then
 * drives the widget inside that row. Since every row() call binds a new view, a test fetches the
 * widget again after changing the preference, then checks both the preference's value and what was
 * saved in its SharedPreferences.
 */
package com.uncopt.android.filebrowser.sdk

import android.graphics.drawable.ShapeDrawable
import android.os.SystemClock
import android.preference.Preference
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.uncopt.host.HostApp
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class PrefWidgetsTest {

    /**
     * The control is the first child of the row's widget_frame. A fresh row is bound on every
     * call, so a changed preference shows up only in a newly fetched widget.
     */
    private fun PrefActivity.widget(p: Preference) = (row(p).findViewById<View>(android.R.id.widget_frame)!! as ViewGroup).getChildAt(0)

    @Test
    fun holoRowsCategoriesAndCollapsing() {
        val a = prefScreen { ctx ->
            listOf(HoloPreferenceCategory(ctx, null).apply { title = "General"; key = "cat" },
                HoloPreference(ctx, null).apply { title = "One"; key = "one"; iconR = Drawables.IC_FILE },
                HoloPreference(ctx, null).apply { title = "Two"; key = "two" },
                CollapsiblePreferenceCategory(ctx, null).apply { title = "More"; key = "col"; iconR = Drawables.IC_FOLDER })
        }.get()
        val cat = a.get<HoloPreferenceCategory>("cat")
        // The category row shows its title upper-cased, so "General" becomes "GENERAL".
        assertEquals("GENERAL", a.row(cat).findViewById<TextView>(android.R.id.title)!!.text.toString())
        assertFalse(cat.isSelectable)
        // the row icon is the host's drawable of the ordinal; no ordinal, no icon
        val icon = a.row(a["one"]).findViewById<ImageView>(android.R.id.icon)!!
        assertEquals(View.VISIBLE, icon.visibility)
        // Drawables are compared by their paint colour: the same colour means the row shows the
        // host's drawable for IC_FILE.
        assertEquals((a.application as HostApp).getDrawable(Drawables.IC_FILE, 40).let { (it as ShapeDrawable).paint.color },
            (icon.drawable as ShapeDrawable).paint.color)
        assertEquals(View.GONE, a.row(a["two"]).findViewById<ImageView>(android.R.id.icon)!!.visibility)

        // a collapsible category starts collapsed: its children show only after a toggle
        val col = a.get<CollapsiblePreferenceCategory>("col")
        // The toggle is wired up by the test itself, so tapping the row through a.click calls
        // toggle.
        col.onPreferenceClickListener = Preference.OnPreferenceClickListener { col.toggle(); true }
        val kids = listOf("x", "y").map { Preference(a).apply { key = it; title = it } }
        // The children are added after the screen is already shown, and the idle lets the list
        // take them in.
        kids.forEach { col.addPreference(it) }
        prefIdle()
        // The category is collapsed, so neither child shows even though both were added.
        assertEquals(listOf("cat", "one", "two", "col"), a.shown().map { it.key })
        // realPreferenceCount counts children even while they are hidden.
        assertEquals(2, col.realPreferenceCount)
        assertEquals(View.VISIBLE, a.row(col).findViewById<ImageView>(android.R.id.icon)!!.visibility)
        // Expanding inserts the children right after their category, then collapsing brings the
        // list back to its four rows.
        a.click(col)
        assertEquals(listOf("cat", "one", "two", "col", "x", "y"), a.shown().map { it.key })
        a.click(col)
        assertEquals(4, a.shown().size)
    }

    @Test
    fun switchTogglesByClickAndDragAndKeepsVetoAndState() {
        val c = prefScreen { ctx ->
            listOf(SwitchPreference(ctx, null).apply { title = "Wifi"; key = "wifi" },
                SwitchPreference(ctx, null).apply { title = "Temp"; key = "temp"; isPersistent = false })
        }
        val a = c.get()
        val p = a.get<SwitchPreference>("wifi")
        // Before any texts are set, the switch shows ON and OFF.
        var sw = a.widget(p) as Switch
        assertEquals("ON" to "OFF", sw.textOn to sw.textOff)
        p.switchOn = "Yes"; p.switchOff = "No"
        // The new texts appear only on a newly bound row.
        sw = a.widget(p) as Switch
        assertEquals("Yes" to "No", sw.textOn to sw.textOff)

        // click: the preference follows the switch and saves it
        sw.performClick()
        assertTrue(p.checked)
        assertTrue(p.sharedPreferences.getBoolean("wifi", false))
        // a veto flips the switch back and keeps the value
        val asked = ArrayList<Any>()
        // Returning false vetoes the change. The listener sees the proposed value false, since the
        // switch was on.
        p.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, v -> asked.add(v); false }
        sw.performClick()
        assertEquals(listOf<Any>(false), asked)
        assertTrue(sw.isChecked)
        assertTrue(p.checked)
        p.onPreferenceChangeListener = null

        // drag the thumb from one end to the other
        sw = a.widget(p) as Switch
        // Without a measure and layout pass, width and padding are zero and the touch coordinates
        // would mean nothing.
        sw.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        sw.layout(0, 0, sw.measuredWidth, sw.measuredHeight)
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, dt: Long) =
            sw.onTouchEvent(MotionEvent.obtain(t, t + dt, action, x, 0f, 0))
        // The drag starts 5px inside the right padding, where the thumb of an on switch sits. It
        // moves left past the first 40px and ends at x=0, with rising event times.
        val right = (sw.width - sw.paddingRight).toFloat()
        touch(MotionEvent.ACTION_DOWN, right - 5, 0)
        touch(MotionEvent.ACTION_MOVE, right - 40, 100)
        touch(MotionEvent.ACTION_MOVE, 0f, 2000)
        touch(MotionEvent.ACTION_UP, 0f, 4000)
        assertFalse(sw.isChecked)
        assertFalse(p.checked)
        assertFalse(p.sharedPreferences.getBoolean("wifi", true))
        // the enter key toggles too; an untouchable switch ignores every change
        sw.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertTrue(p.checked)
        sw.isChecked = false
        // Once setUnTouchable(true) is set, the isChecked setter is ignored, so setting true
        // leaves the switch off.
        sw.setUnTouchable(true)
        sw.isChecked = true
        assertFalse(sw.isChecked)

        // a non-persistent switch keeps its state across recreation (SwitchSavedState)
        (a.widget(a["temp"]) as Switch).performClick()
        val b = c.recreate().get()
        assertNotSame(a, b)
        assertTrue(b.get<SwitchPreference>("temp").checked)
        assertTrue((b.widget(b["temp"]) as Switch).isChecked)
        assertFalse(b.get<SwitchPreference>("temp").sharedPreferences.contains("temp"))

        // a row recycled from another switch shows the new state and leaves the old preference alone
        val wifi = b.get<SwitchPreference>("wifi")
        // Binding temp into wifi's row view reuses that view. The row then shows temp's state, and
        // wifi stays unchecked.
        b.get<SwitchPreference>("temp").getView(b.row(wifi), b.listView)
        assertFalse(wifi.checked)
        // a switch inflated as checked is checked
        assertTrue(Switch(b, Robolectric.buildAttributeSet().addAttribute(android.R.attr.checked, "true").build()).isChecked)
    }

    @Test
    fun checkBoxTogglesAndSaves() {
        val a = prefScreen { ctx -> listOf(CheckBoxPreference(ctx, null).apply { title = "Hidden"; key = "hidden" }) }.get()
        val p = a.get<CheckBoxPreference>("hidden")
        val box = a.widget(p) as CheckBox
        assertFalse(box.isChecked)
        // DPAD_CENTER toggles the box, updates the preference and saves the value under its key.
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertTrue(p.checked)
        assertTrue(p.sharedPreferences.getBoolean("hidden", false))
        assertTrue((a.widget(p) as CheckBox).isChecked)
        // other keys leave it
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        assertTrue(p.checked)
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertFalse(p.checked)
        assertFalse(p.sharedPreferences.getBoolean("hidden", true))
        // a tap on the box saves too
        box.performClick()
        assertTrue(p.checked && box.isChecked)
        assertTrue(p.sharedPreferences.getBoolean("hidden", false))
    }

    @Test
    fun buttonPerformsTheRowClick() {
        val a = prefScreen { ctx -> listOf(ButtonPreference(ctx, null).apply { title = "Clear cache"; key = "clear" }) }.get()
        val p = a.get<ButtonPreference>("clear")
        val clicks = ArrayList<Preference>()
        p.onPreferenceClickListener = Preference.OnPreferenceClickListener { clicks.add(it); true }
        // The button's label is the preference title, and clicking it fires the row's click
        // listener with the preference itself.
        val b = a.row(p).findViewById<Button>(android.R.id.button1)!!
        assertEquals("Clear cache", b.text.toString())
        b.performClick()
        assertEquals(listOf<Preference>(p), clicks)
        // a disabled row does not click
        p.isEnabled = false
        a.row(p).findViewById<Button>(android.R.id.button1)!!.performClick()
        assertEquals(1, clicks.size)
    }
}
