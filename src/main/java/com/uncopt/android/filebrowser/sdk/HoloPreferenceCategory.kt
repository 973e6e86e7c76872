/*
 * A preference category that uses the Layouts.PREFERENCE_CATEGORY layout, is never selectable,
 * shows its title upper-cased and sorts by order alone.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.preference.Preference
import android.preference.PreferenceCategory
import android.util.AttributeSet

class HoloPreferenceCategory(
    context: Context?,
    attrs: AttributeSet?
) : PreferenceCategory(context, attrs, 0) {

    init {
        layoutResource = getLayoutId(
            context?.getApp() ?: throw NullPointerException(),
            Layouts.PREFERENCE_CATEGORY
        )
        isSelectable = false
    }

    override fun getTitle(): CharSequence? {
        // Converting to String drops any text styling. It then upper-cases with the default
        // locale, and a null title stays null.
        return super.getTitle()?.toString()?.toUpperCase()
    }

    override fun compareTo(other: Preference): Int {
        return order.compareTo(other.order)
    }
}
