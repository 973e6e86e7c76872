/*
 * Merges extra drawable states into a base state array in place. CHECKED_STATE_SET holds the
 * single checked-state attribute to merge.
 */
package com.uncopt.android.filebrowser.sdk

import android.R

public val CHECKED_STATE_SET: IntArray? = intArrayOf(R.attr.state_checked)

@Suppress("NAME_SHADOWING")
public fun mergeDrawableStates(baseState:IntArray?, additionalState:IntArray?):IntArray?{
    var additionalState = additionalState
    if(baseState != null){
        val N = baseState.size
        var i = N - 1
        // Example: base [5,0,0] with [7] stops at i = 0 and yields [5,7,0]. base must have enough
        // trailing zero slots, and a null additionalState throws.
        while(i >= 0){
            if(baseState[i] == 0){
                --i
                continue
            }
            break
        }
        System.arraycopy(additionalState!!, 0, baseState, i + 1, additionalState.size)
        additionalState = baseState
    }
    return additionalState
}
