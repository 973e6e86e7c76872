/*
 * A preference category that hides its children by reporting zero of them while collapsed, and
 * draws an optional icon plus an up or down expander arrow. It starts collapsed, and toggle flips
 * the state and calls notifyHierarchyChanged so the children are shown again with the new count.
 * realPreferenceCount gives the true count in either state.
 */
package com.uncopt.android.filebrowser.sdk

import android.R
import android.content.Context
import android.preference.Preference
import android.preference.PreferenceCategory
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.uncopt.android.findById

class CollapsiblePreferenceCategory(context: Context?, attrs: AttributeSet?) : PreferenceCategory(context, attrs) {
    var iconR: Int = 0
    private var collapsed = true

    init {
        if(context != null)
           setLayoutResource(getLayoutId(context.getApp()!!, Layouts.COLLAPSIBLE_PREFERENCE_CATEGORY))
        else
            throw NullPointerException()
    }

    override fun compareTo(other: Preference): Int {
        return order.compareTo(other.order)
    }

    override fun isEnabled(): Boolean {
        // Always true, so this category row can take clicks even though categories are normally
        // disabled.
        return true
    }

    fun toggle() {
        collapsed = !collapsed
        notifyHierarchyChanged()
    }

    override fun onBindView(view: View?) {
        super.onBindView(view)
        val app = context?.getApp()?: throw NullPointerException()
        val icon = view?.findById(R.id.icon) as ImageView?
        if (iconR == 0) {
            icon?.visibility = View.GONE
        } else {
            icon?.setImageDrawable(getDrawable(app, iconR, 40))
            icon?.visibility = View.VISIBLE
        }
        // Expander arrow reflects the collapsed state
        val expanderIcon = view?.findViewById<ImageView>(R.id.icon1)
        if (collapsed) {
            expanderIcon?.setImageDrawable(getDrawable(app, Drawables.IC_MENU_DOWN, 48))
        } else {
            expanderIcon?.setImageDrawable(getDrawable(app, Drawables.IC_MENU_UP, 48))
        }
    }

    val realPreferenceCount: Int
        get() = super.getPreferenceCount()

    override fun getPreferenceCount(): Int {
        // While collapsed this reports 0, so no children are listed.
        return if (collapsed) 0 else super.getPreferenceCount()

    }
}
