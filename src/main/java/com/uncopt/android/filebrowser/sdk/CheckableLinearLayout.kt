/*
 * A LinearLayout that holds its own checked flag and exposes it as a drawable state for state-list
 * drawables. setChecked and toggle change the flag, then refreshDrawableState makes the framework
 * call onCreateDrawableState to rebuild the states.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.LinearLayout

class CheckableLinearLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), Checkable {

    private var mChecked: Boolean = false

    override fun isChecked(): Boolean {
        return mChecked
    }

    override fun setChecked(checked: Boolean) {
        // Equal values skip the redundant refresh.
        if (mChecked != checked) {
            mChecked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        mChecked = !mChecked
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray? {
        // One extra slot for the checked state
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked()) {
            // Writes the checked state into the reserved slot.
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }
}
