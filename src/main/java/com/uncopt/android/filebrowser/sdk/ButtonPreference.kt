/*
 * Shows a preference row as a button labelled with the preference title, and makes tapping the
 * button act like tapping the row. The constructor picks the button layout once. Each bind finds
 * the button, sets its text and attaches a listener. That listener uses reflection to fetch the
 * manager's preference screen and then calls performClick with it, each step wrapped in safe.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.preference.Preference
import android.preference.PreferenceManager
import android.preference.PreferenceScreen
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import com.uncopt.safe
import com.uncopt.android.findById

open class ButtonPreference(context:Context?,attrs:AttributeSet?):HoloPreference(context,attrs){
    init{
        (context?.getApp()?:throw NullPointerException()).let{
            layoutResource = getLayoutId(it, Layouts.BUTTON_LAYOUT_ID)
        }
    }
    override fun onBindView(view:View?){
        super.onBindView(view)
        // The layout must hold a Button with id button1, or this cast fails.
        val b = (view?:throw NullPointerException()).findById(android.R.id.button1) as Button
        b.setText(title)
        b.setOnClickListener(object:View.OnClickListener{
            public override fun onClick(v:View?){
                // Preference screen and performClick are hidden, so they are reached through reflection
                val screen = safe{
                    val m = PreferenceManager::class.java.getDeclaredMethod("getPreferenceScreen")
                    m.setAccessible(true)
                    m.invoke(preferenceManager) as PreferenceScreen
                }
                safe{
                    val m = Preference::class.java.getDeclaredMethod("performClick",PreferenceScreen::class.java)
                    m.setAccessible(true)
                    m.invoke(this@ButtonPreference,screen)
                    // The block ends with true, but the listener ignores what safe returns.
                    true
                }
            }
        })
    }
}
