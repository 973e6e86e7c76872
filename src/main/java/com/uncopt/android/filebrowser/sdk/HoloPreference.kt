/*
 * A preference row that loads its layout through getLayoutId with Layouts.PREFERENCE, and on each
 * bind shows or hides the standard icon view depending on iconR. It sorts by order value alone,
 * and disabling it also makes it unselectable. A null context throws NullPointerException, both at
 * construction and when an icon is drawn.
 */
package com.uncopt.android.filebrowser.sdk

import android.R
import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

open class HoloPreference(
    context: Context?,
    attrs: AttributeSet?
) :
    Preference(context, attrs) {
    /**
     * Drawable resource id for the icon. 0 hides the icon view on bind; any other value is loaded
     * through getDrawable each time the view binds.
     */
    var iconR = 0

    init {
        layoutResource = getLayoutId(
            context?.getApp() ?: throw NullPointerException(),
            Layouts.PREFERENCE
        )
    }

    override fun onBindView(view: View?) {
        super.onBindView(view)
        val icon = view?.findViewById<View>(R.id.icon)
        if (icon is ImageView) {
            if (iconR == 0) {
                icon.visibility = View.GONE
            } else {
                icon.visibility = View.VISIBLE
                icon.setImageDrawable(
                    getDrawable(
                        context?.getApp() ?: throw NullPointerException(),
                        iconR,
                        40
                    )
                )
            }
        }
    }

    /**
     * Compares only the order value, so two preferences with the same order compare as equal
     * whatever their titles.
     */
    override fun compareTo(other: Preference): Int {
        return order.compareTo(other.order)
    }

    override fun setEnabled(enabled: Boolean) {
        // Keeps selectability in step with the enabled state, so a disabled row cannot be
        // selected.
        isSelectable = enabled
        super.setEnabled(enabled)
    }
}
