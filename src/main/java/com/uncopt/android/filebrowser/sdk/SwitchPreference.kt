/*
 * Shows a two-state preference as a switch. onCreateView makes the widget frame visible and adds a
 * new switch to it. onBindView then writes the stored checked state and the on/off labels into
 * that switch and attaches the shared listener. When the user flips it, the listener asks the
 * change listener for approval, reverts the switch if refused, and otherwise runs the
 * onCheckedChanged hook before storing the new state.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.CompoundButton

import com.uncopt.android.WRAP
import com.uncopt.android.findById
import com.uncopt.android.mlp

open class SwitchPreference(context: Context?, attrs: AttributeSet?)
    : TwoStatePreference(context, attrs) {

    /**
     * Setting either label calls notifyChanged so the switch is rebound; a null label falls back
     * to initSwitchOn or initSwitchOff at bind time.
     */
    var switchOn: String? = null
        set(t) { field = t; notifyChanged() }
        get() = field

    var switchOff: String? = null
        set(t) { field = t; notifyChanged() }
        get() = field

    protected open fun initSwitchOn(context: Context?) = "ON"

    protected open fun initSwitchOff(context: Context?) = "OFF"

    /**
     * A single listener instance is attached on every bind.
     */
    private var listener = Listener()

    init {
        disableDependentsState = false
    }

    override fun onCreateView(parent: ViewGroup?): View? {
        val context = context ?: throw NullPointerException()
        val app = context.getApp() ?: throw NullPointerException()
        val view = super.onCreateView(parent)
        // The frame id is resolved at runtime through getId with the app.
        val widgetFrame = view?.findById(getId(app, Ids.PREFERENCE_WIDGET_FRAME)) as ViewGroup?
        widgetFrame?.visibility = View.VISIBLE
        val switchView = createSwitchButton(context)
        widgetFrame?.run { addView(switchView, mlp(WRAP, WRAP)) }
        return view
    }

    protected open fun createSwitchButton(context: Context?, attrs: AttributeSet? = null) = Switch(context, attrs)

    private fun _callChangeListener(isChecked: Boolean) = callChangeListener(isChecked)

    override fun onBindView(view: View?) {
        super.onBindView(view)
        val context = context ?: throw NullPointerException()
        val app = context.getApp() ?: throw NullPointerException()
        val widgetFrame = view?.findViewById<View>(getId(app, Ids.PREFERENCE_WIDGET_FRAME))
        if (widgetFrame is ViewGroup) {
            // Only the frame's first child is treated as the switch, matching the one onCreateView
            // adds.
            val checkableView = widgetFrame.getChildAt(0)
            if (checkableView != null && checkableView is Checkable) {
                // A recycled switch still holds the listener of the preference it showed before.
                if (checkableView is Switch) checkableView.setOnCheckedChangeListener(null)
                checkableView.isChecked = checked
                if (checkableView is Switch) {
                    checkableView.textOn = switchOn ?: initSwitchOn(this.context)
                    checkableView.textOff = switchOff ?: initSwitchOff(this.context)
                    checkableView.setOnCheckedChangeListener(listener)
                }
            }
        }
    }

    protected open fun onCheckedChanged(checked: Boolean) {

    }

    inner class Listener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Detached while updating so reverting the button doesn't re-enter this listener
            buttonView?.setOnCheckedChangeListener(null)
            try {
                // A refused change puts the button back and leaves the stored state untouched.
                if (!_callChangeListener(isChecked)) {
                    buttonView?.isChecked = !isChecked
                    return
                }
                // The hook runs before checked is stored, so an override still reads the old value
                // through checked.
                onCheckedChanged(isChecked)
                this@SwitchPreference.checked = isChecked

            } finally {
                buttonView?.setOnCheckedChangeListener(this)
            }
        }

    }
}
