/*
 * A RelativeLayout that keeps a checked flag in this view and surfaces it as a drawable state.
 * Changes through setChecked or toggle call refreshDrawableState, which rebuilds the states
 * through onCreateDrawableState.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.RelativeLayout

class CheckableRelativeLayout(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs), Checkable {
    private var mChecked: Boolean = false

    override fun isChecked(): Boolean {
        return mChecked
    }

    override fun setChecked(checked: Boolean) {
        if (mChecked != checked) {
            mChecked = checked
            refreshDrawableState()
        }
    }

    /**
     * Always refreshes, because the flag always changes here.
     */
    override fun toggle() {
        mChecked = !mChecked
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray? {
        // One extra slot for the checked state
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked())
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        return drawableState
    }
}
