/*
 * Shortcuts for building views in code: typed lookups by id, layout-param builders for common
 * containers, and a recursive teardown that clears drawable callbacks and empties view groups.
 */
package com.uncopt.android

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * The checked cast throws if no view has this id or it is another type.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.findById(id: Int): T = findViewById<View>(id) as T

inline fun <reified T : View> Dialog.findById(id: Int): T = findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Activity.findById(id: Int): T = findViewById<View>(id) as T

val MATCH: Int = ViewGroup.LayoutParams.MATCH_PARENT
val WRAP: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun LinearLayout.lp(width: Int, height: Int, weight: Float = 0f) = LinearLayout.LayoutParams(width, height, weight)
/**
 * Each rule is added without an anchor view, e.g. lp(WRAP, WRAP, RelativeLayout.CENTER_IN_PARENT).
 */
fun RelativeLayout.lp(width: Int, height: Int, vararg rules: Int): RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(width, height).apply { rules.forEach { addRule(it) } }
fun FrameLayout.lp(width: Int, height: Int, gravity: Int = Gravity.CENTER): FrameLayout.LayoutParams = FrameLayout.LayoutParams(width, height, gravity)
fun ViewGroup.mlp(width: Int, height: Int): ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(width, height)
/**
 * Returns the same params, so it chains after mlp(...).
 */
fun ViewGroup.MarginLayoutParams.withMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) = apply {
    setMargins(left, top, right, bottom)
}

// Detaches drawable callbacks throughout the view tree so the views can be collected.
fun View.unbindDrawables() {
    background?.callback = null
    when (this) {
        is ImageView -> drawable?.callback = null
        is TextView -> compoundDrawables.forEach { it?.callback = null }
    }
    when (this) {
        is ViewGroup -> {
            // Children are unbound before removeAllViews runs, because afterwards getChildAt would
            // find none; with no children the range is empty.
            for (i in 0..childCount - 1) {
                getChildAt(i)?.unbindDrawables()
            }
            when (this) {
                // AdapterView does not support removeAllViews, so its children stay attached.
                !is AdapterView<*> -> removeAllViews()
            }
        }
    }
}
