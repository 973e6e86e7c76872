package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcelable
import android.util.AttributeSet

abstract class TwoStatePreference(context: Context?, attrs: AttributeSet?) : HoloPreference(context, attrs) {
    var disableDependentsState = false

    // Hook for subclasses: the new state is applied only when this result differs from the current state
    open fun accept(newValue: Boolean): Boolean
    {
        return newValue
    }

    var checked : Boolean = false
        set(c)
        {
            if(!(accept(c) == field))
            {
                field = c
                persistBoolean(c)
                // Dependents are updated before this view is redrawn, using the value just stored.
                notifyDependencyChange(shouldDisableDependents())
                notifyChanged()
            }
        }

    override fun shouldDisableDependents(): Boolean
    {
        // With disableDependentsState true, dependents are disabled while checked; when false,
        // while unchecked, and a disable from the superclass always wins.
        val shouldDisable = if (disableDependentsState) this.checked else !this.checked
        return shouldDisable || super.shouldDisableDependents()
    }

    override fun onGetDefaultValue(a: TypedArray?, index:Int): Any? {
        // A missing attribute yields false; a null array yields null.
        return a?.getBoolean(index, false);
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?)
    {
        // When not restoring, defaultValue must be a non-null Boolean or the cast throws.
        this.checked = if (restorePersistedValue) getPersistedBoolean(this.checked) else defaultValue as Boolean
    }

    override fun onSaveInstanceState(): Parcelable?
    {
        val superState = super.onSaveInstanceState()
        //Check whether this Preference is persistent (continually saved)
        return if (isPersistent()) superState //No need to save instance state since it's persistent, use superclass state
        else {
            val myState = SwitchSavedState(superState)
            myState.checked = this.checked
            myState
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?)
    {
        // Exact class match, so a subclass of SwitchSavedState goes to the superclass.
        if (state == null || state.javaClass != SwitchSavedState::class.java)
        { //Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state)
        }
        else
        {
            val myState = state as SwitchSavedState
            super.onRestoreInstanceState(myState.superState)
            this.checked = myState.checked
        }
    }

    override fun callChangeListener(newValue: Any?): Boolean  = super.callChangeListener(newValue)
}
