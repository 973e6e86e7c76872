/*
 * Keeps one string chosen from a list and shows the choices as radio rows in a custom dialog list.
 * entries holds the labels and entryValues the stored strings at the same positions. Opening the
 * dialog sets clickedDialogEntryIndex from the current value, and tapping a row records its
 * position. Closing the dialog applies that position through the change listener and setValue,
 * which saves the string and sets the summary. When the preference is not persistent, the value is
 * kept in the saved instance state instead.
 */
package com.uncopt.android.filebrowser.sdk

import android.R
import android.content.Context
import android.content.DialogInterface
import android.content.res.TypedArray
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.ListView

import com.uncopt.android.MATCH
import com.uncopt.android.WRAP
import com.uncopt.android.findById

class SingleChoiceListPreference(context: Context?, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    public var entries: Array<CharSequence> = arrayOf()
    public var entryValues: Array<CharSequence> = arrayOf()
    private var value: String? = null
    private var summary: String? = null
    /**
     * This is the row shown as checked and applied on close. A value of -1 means no row is
     * selected, and onDialogClosed skips any index outside entryValues.
     */
    public var clickedDialogEntryIndex: Int = -1

    /**
     * The raw value becomes the summary text. formattedSummary then uses it as a format pattern.
     */
    fun setValue(v: String?) {
        value = v

        persistString(value)
        setSummary(value)
    }

    fun setSummary(s: String?) {
        super<DialogPreference>.setSummary(s)

        // notifyChanged runs only when the cached summary actually changes.
        if (s == null && summary != null) {
            summary = null
            notifyChanged()
        } else if (s != null && s != summary) {
            summary = s.toString()
            notifyChanged()
        }
    }

    /**
     * The summary is formatted with the selected label. For example, summary "Sort: %s" with entry
     * "Name" gives "Sort: Name". If either is null, it uses the base summary as a string.
     */
    fun formattedSummary(): String? {
        val entry = getEntry()
        val sum = summary
        return if (sum == null || entry == null) {
            "${super<DialogPreference>.getSummary()}"
        } else {
            String.format(sum, entry)
        }
    }

    fun getEntry(): CharSequence? {
        val index = getValueIndex()

        // Returns null when the value matches no entry value or has no label at that position.
        return if (index >= 0 && index < entries.size) entries[index] else null
    }

    private fun getValueIndex(): Int {
        return findIndexOfValue(value)
    }

    /**
     * Does a linear scan and returns the first position whose entry value equals the string.
     * Returns -1 for null or when nothing matches.
     */
    public fun findIndexOfValue(value: String?): Int {
        if (value != null) {
            for (i in 0..entryValues.size - 1) {
                if (entryValues[i].equals(value)) {
                    return i
                }
            }
        }

        return -1
    }

    public fun setValueIndex(index: Int) {
        // An index at or past the end of entryValues leaves the value unchanged.
        if (index < entryValues.size) {
            setValue(entryValues[index].toString())
        }
    }

    public fun getValue(): String? {
        return value
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        // Closing the dialog always applies the clicked entry.
        whichButtonClicked = DialogInterface.BUTTON_POSITIVE
        super<DialogPreference>.onDialogClosed(true)

        if (clickedDialogEntryIndex >= 0 && clickedDialogEntryIndex < entryValues.size) {
            val selectedValue = entryValues[clickedDialogEntryIndex].toString()

            // A new value is saved only if the listener accepts it. Reselecting the current value
            // does nothing.
            if (selectedValue != value && callChangeListener(selectedValue)) {
                setValue(selectedValue)
            }
        }
    }

    override fun onGetDefaultValue(a: TypedArray?, index: Int): Any? {
        return a?.getString(index)
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        if (restorePersistedValue) {
            // The current value is the fallback when nothing has been saved yet.
            setValue(getPersistedString(value))
        } else {
            setValue(defaultValue as String)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super<DialogPreference>.onSaveInstanceState()

        // A persistent preference reloads its value from storage, so only a non-persistent one
        // adds it here.
        if (isPersistent) {
            return superState
        }

        val myState = SingleChoiceSavedState(superState)
        myState.value = getValue()

        return myState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Compares the exact class, so any other state type goes to the base class unchanged.
        if (state == null || SingleChoiceSavedState::class.java != state.javaClass) {
            super<DialogPreference>.onRestoreInstanceState(state)
            return
        }

        if (state is SingleChoiceSavedState) {
            val myState = state

            setValue(myState.value) // before super, which reopens the dialog on this value
            super<DialogPreference>.onRestoreInstanceState(myState.getSuperState())
        }
    }

    override fun hideCommands(): Boolean {
        return true
    }

    override fun buildCustomView(): View? {
        // Set each time the view is built, so a tap from an earlier dialog that was never applied
        // is dropped.
        clickedDialogEntryIndex = getValueIndex()

        val app = context?.getApp()!!
        val list = getLayout(app, Layouts.LIST, null) as ListView

        list.setBackgroundDrawable(getDrawable(app, Drawables.TRANSPARENT))

        list.setLayoutParams(android.widget.LinearLayout.LayoutParams(MATCH, WRAP))

        list.setAdapter(SingleSelectDialogListAdapter())

        list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                clickedDialogEntryIndex = position

                this@SingleChoiceListPreference.onClick(view)
            }
        })

        return list
    }

    private inner class SingleSelectDialogListAdapter() : BaseAdapter() {
        val density = context!!.getResources().getDisplayMetrics()!!.density

        override fun getItem(position: Int): Any? {
            return entries[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val app = context!!.getApp()!!
            // Rows can be reused, so the background, icon and check state are set again on every
            // call.
            val view = convertView ?: getLayout(app, Layouts.RADIO_ROW, parent)

            // Rows after the first get a separator background, and the first row gets the stateful
            // one.
            if (position > 0) {
                view.setBackgroundDrawable(getDrawable(app, Drawables.LIST_SEPARATOR))
            } else {
                view.setBackgroundDrawable(getDrawable(app, Drawables.STATEFUL))
            }

            val iconView = view.findById<ImageView>(R.id.icon)
            iconView.setVisibility(View.GONE)

            val textView = view.findById<CheckedTextView>(R.id.text1)
            textView.setText(entries[position])
            textView.setChecked(clickedDialogEntryIndex == position)

            return view
        }

        override fun getCount(): Int {
            return entries.size
        }
    }

}
