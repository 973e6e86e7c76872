/*
 * Checks that the three checkable layouts keep `isChecked` and the checked drawable state in step
 * through set and toggle. It also checks `mergeDrawableStates`: it writes the added states into
 * the base array right after the last non-zero entry and returns the result.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.Checkable
import android.view.View
import com.uncopt.host.HostApp
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class CheckableTest {

    @Test
    fun checkableLayoutsCarryTheCheckedDrawableState() {
        val ctx = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The same checks run on each layout, each reached through the `Checkable` interface.
        for (v in listOf<View>(CheckableFrameLayout(ctx, null), CheckableLinearLayout(ctx, null), CheckableRelativeLayout(ctx, null))) {
            val c = v as Checkable
            assertFalse(c.isChecked)
            assertFalse(v.drawableState.contains(android.R.attr.state_checked))
            c.isChecked = true
            assertTrue(c.isChecked)
            assertTrue(v.drawableState.contains(android.R.attr.state_checked))
            c.toggle()
            assertFalse(c.isChecked)
            assertFalse(v.drawableState.contains(android.R.attr.state_checked))
            c.toggle()
            assertTrue(v.drawableState.contains(android.R.attr.state_checked))
        }
    }

    @Test
    fun mergeDrawableStatesWritesAfterTheLastState() {
        // The base [5, 7, 0, 0] has room after 7, so 9 goes into index 2, giving [5, 7, 9, 0].
        assertArrayEquals(intArrayOf(5, 7, 9, 0), mergeDrawableStates(intArrayOf(5, 7, 0, 0), intArrayOf(9)))
        assertArrayEquals(intArrayOf(android.R.attr.state_checked, 0), mergeDrawableStates(intArrayOf(0, 0), CHECKED_STATE_SET))
        // A null base returns the added states alone.
        assertArrayEquals(intArrayOf(9), mergeDrawableStates(null, intArrayOf(9)))
        try {
            // A base with no free slot throws `IndexOutOfBoundsException`.
            mergeDrawableStates(intArrayOf(5, 7), intArrayOf(9))
            fail()
        } catch (e: IndexOutOfBoundsException) {
        }
    }
}
