package com.uncopt.android

import android.app.Activity
import android.app.Dialog
import android.content.SharedPreferences
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

/**
 * Top-level extensions that forward to AndroidPackagePreferences with the receiver as the first
 * argument. Keep their parameter order in step with those members.
 */
fun SharedPreferences.getBooleanSafe(key: String, defaultValue: Boolean): Boolean = AndroidPackagePreferences.getBooleanSafe(this, key, defaultValue)
fun SharedPreferences.getStringSafe(key: String, defaultValue: String): String = AndroidPackagePreferences.getStringSafe(this, key, defaultValue)
fun SharedPreferences.getLongSafe(key: String, defaultValue: Long): Long = AndroidPackagePreferences.getLongSafe(this, key, defaultValue)
fun SharedPreferences.getIntSafe(key: String, defaultValue: Int): Int = AndroidPackagePreferences.getIntSafe(this, key, defaultValue)
fun SharedPreferences.getFloatSafe(key: String, defaultValue: Float): Float = AndroidPackagePreferences.getFloatSafe(this, key, defaultValue)

/**
 * String-set reads and writes forward the same way. The Compat and Safe variants are separate
 * members there, so each overload must keep pointing at its own target.
 */
fun SharedPreferences.getStringSetCompat(key: String, defaultValue: Set<String>): Set<String> = AndroidPackagePreferences.getStringSetCompat(this, key, defaultValue)
fun SharedPreferences.getStringSetSafe(key: String, defaultValues: Set<String>): Set<String> = AndroidPackagePreferences.getStringSetSafe(this, key, defaultValues)
fun SharedPreferences.Editor.putStringSetCompat(key: String, value: Set<String>) = AndroidPackagePreferences.putStringSetCompat(this, key, value)
/**
 * The editor is the receiver and the preferences come in as prefs. Both are passed on unchanged.
 */
fun SharedPreferences.Editor.addToStringSetCompat(prefs: SharedPreferences, key: String, value: String) = AndroidPackagePreferences.addToStringSetCompat(this, prefs, key, value)
fun SharedPreferences.Editor.addToStringSetCompat(prefs: SharedPreferences, key: String, values: Set<String>) = AndroidPackagePreferences.addToStringSetCompat(this, prefs, key, values)
/**
 * The Safe variants take the current set from the caller instead of a preferences object.
 */
fun SharedPreferences.Editor.addToStringSetSafe(key: String, uri: String, currentStringSet: Set<String>) = AndroidPackagePreferences.addToStringSetSafe(this, key, uri, currentStringSet)
fun SharedPreferences.Editor.removeFromStringSetCompat(prefs: SharedPreferences, key: String, value: String) = AndroidPackagePreferences.removeFromStringSetCompat(this, prefs, key, value)
fun SharedPreferences.Editor.removeFromStringSetCompat(prefs: SharedPreferences, key: String, values: Set<String>) = AndroidPackagePreferences.removeFromStringSetCompat(this, prefs, key, values)
fun SharedPreferences.Editor.removeFromStringSetSafe(key: String, uri: String, currentStringSet: Set<String>) = AndroidPackagePreferences.removeFromStringSetSafe(this, key, uri, currentStringSet)

/**
 * This is a getter, not a stored value, so each read goes to AndroidPackagePreferences.
 */
val PREFERENCE_NOT_SET: String get() = AndroidPackagePreferences.PREFERENCE_NOT_SET

/**
 * MATCH and WRAP are also read from AndroidPackageView on every access.
 */
val MATCH: Int get() = AndroidPackageView.MATCH
val WRAP: Int get() = AndroidPackageView.WRAP
/**
 * Defaults are weight 0f and Gravity.CENTER. RelativeLayout accepts any number of rules, passed on
 * with *rules.
 */
fun LinearLayout.lp(width: Int, height: Int, weight: Float = 0f): LinearLayout.LayoutParams = AndroidPackageView.lp(this, width, height, weight)
fun FrameLayout.lp(width: Int, height: Int, gravity: Int = Gravity.CENTER): FrameLayout.LayoutParams = AndroidPackageView.lp(this, width, height, gravity)
fun RelativeLayout.lp(width: Int, height: Int, vararg rules: Int): RelativeLayout.LayoutParams = AndroidPackageView.lp(this, width, height, *rules)
fun ViewGroup.mlp(width: Int, height: Int): ViewGroup.MarginLayoutParams = AndroidPackageView.mlp(this, width, height)
/**
 * All four margins default to 0, so any side left unnamed is set to zero.
 */
fun ViewGroup.MarginLayoutParams.withMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0): ViewGroup.MarginLayoutParams = AndroidPackageView.withMargins(this, left, top, right, bottom)

/**
 * T is inferred at the call site, and the receiver type selects the overload.
 */
fun <T : View> Activity.findById(id: Int): T = AndroidPackageView.findById(this, id)
fun <T : View> Dialog.findById(id: Int): T = AndroidPackageView.findById(this, id)
fun <T : View> View.findById(id: Int): T = AndroidPackageView.findById(this, id)
fun View.unbindDrawables() = AndroidPackageView.unbindDrawables(this)
