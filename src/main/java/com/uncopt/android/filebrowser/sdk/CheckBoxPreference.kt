/*
 * Puts a themed CheckBox into the preference row's widget frame and keeps it in step with the
 * preference's checked state. onCreateView builds the row, shows the frame and adds the box.
 * onBindView then copies checked into whatever checkable view has the checkbox id. A tap copies
 * the box's new state into checked, while Enter or D-pad centre key-downs flip checked directly.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import com.uncopt.android.WRAP
import com.uncopt.android.findById
import com.uncopt.android.mlp

class CheckBoxPreference(context:Context?,attrs:AttributeSet?):TwoStatePreference(context,attrs){
    override fun onBindView(view:View?){
        super.onBindView(view)
        val checkView = view?.findViewById<View>(android.R.id.checkbox)
        // If no checkable view carries the id, for example when the frame was missing, binding
        // just skips this step.
        if(checkView is Checkable)
            checkView.setChecked(checked)
    }
    override fun onCreateView(parent:ViewGroup?):View?{
        // Both the context and its app are required, or a NullPointerException is thrown before
        // the row is built.
        val app = (context?:throw NullPointerException()).getApp()?:throw NullPointerException()
        val view = super.onCreateView(parent)
        // When the frame is not found, the box is still created but never added to the row.
        val widgetFrame = view?.findById(getId(app, Ids.PREFERENCE_WIDGET_FRAME)) as ViewGroup?
        widgetFrame?.setVisibility(View.VISIBLE)
        val b = object:CheckBox(context,null){
            override fun dispatchKeyEvent(event:KeyEvent?):Boolean{
                if (event?.getAction()==KeyEvent.ACTION_DOWN){
                    val keyCode=event?.getKeyCode()
                    if(keyCode==KeyEvent.KEYCODE_ENTER||
                            keyCode==KeyEvent.KEYCODE_DPAD_CENTER)
                        this@CheckBoxPreference.checked = !this@CheckBoxPreference.checked
                }
                // The key still reaches the CheckBox afterwards, so its own handling runs as well.
                return super.dispatchKeyEvent(event)
            }
        }
        b.setButtonDrawable(getDrawable(app, Drawables.BTN_CHECK))
        b.setId(android.R.id.checkbox) // the id onBindView looks the box up by
        b.setOnClickListener { checked = b.isChecked } // a tap flips the box: the preference follows it
        widgetFrame?.addView(b, widgetFrame?.mlp(WRAP, WRAP))
        return view
    }
}
