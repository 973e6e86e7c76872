package com.uncopt.android.filebrowser.sdk

import android.R
import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.uncopt.android.MATCH
import com.uncopt.android.WRAP
import com.uncopt.android.findById
import com.uncopt.android.getStringSetCompat
import com.uncopt.android.putStringSetCompat

import java.util.TreeSet

open class MultiSelectListPreference(context: Context?, attrs: AttributeSet?) :
    DialogPreference(context, attrs) {
    /**
     * The list of entries to be shown in the list in order.
     */
    var entries: Array<CharSequence> = arrayOf<CharSequence>()
    /**
     * Values for the rows.
     */
    var entryValues: Array<CharSequence> = arrayOf<CharSequence>()
    /**
     * Currently selected values.
     */
    val values: MutableSet<String> = HashSet<String>()

    /**
     * Temporary variable to store values that modified within dialog.
     * The modifications are copied to [values] when user clicks OK and should be
     * rolled back when user clicks Cancel or clicks outside of dialog dismisses it.
     */
    var newValues: MutableSet<String> = HashSet<String>()

    /**
     * Variable to determine whether preference changed or not.
     */
    var preferenceChanged = false

    /**
     * Class constructor.
     */
    init {
        // Construction fails with NullPointerException when there is no context or no app can be
        // resolved from it.
        var app = if(context != null) context.getApp() else null
        if(app == null) throw NullPointerException()
        setLayoutResource(getLayoutId(app, Layouts.MIME_TYPE_PREFERENCE))
    }

    /**
     * Stores values and writes to [SharedPreferences].
     * @param v Values to write to preferences.
     */
    fun setValues(v: Set<String>): Unit {
        // The filtered set is what goes to both memory and storage, so the two always match.
        val vals = accept(v)
        /*
         * Save the values to internal memory.
         */
        values.clear()
        values.addAll(vals)
        /*
         * Write the values to persistent storage.
         */
        val pref = preferenceManager?.sharedPreferences
        val editor = pref?.edit()
        if (editor != null) {
            val key = this.key
            if(key == null) throw NullPointerException()
            editor.putStringSetCompat(key, vals)
        }
        // apply() writes asynchronously; there is no editor when the preference is not attached to
        // a manager.
        editor?.apply()
        /*
         * Update the summary with the current value.
         */
        notifyChanged()
    }

    /**
     * Use this to filter/order values of set before store.
     * @param set
     * @return Filtered/refined value. Return same reference to store raw. Do not alter input NOR return null.
     * @hide
     */
    open fun accept(set: Set<String>): Set<String> {
        return set
    }

    /**
     * Returns the index of the given value (in the entry values array).
     * @param value The value whose index should be returned.
     * @return The index of the value, or -1 if not found.
     */
    fun findIndexOfValue(value: String?): Int {
        if (value != null) {
            // Scans from the end, so if entryValues holds duplicates the last matching index is
            // returned.
            for (i in entryValues.size - 1 downTo 0) {
                if (entryValues[i] == value) {
                    return i
                }
            }
        }
        return -1
    }

    override fun buildCustomView(): View? {
        /*
         * Initialize the main view of the dialog.
         */
        val context = getContext()
        val app = if(context != null) context.getApp() else null
        if(app == null) throw NullPointerException()
        val listView = getLayout(app, Layouts.LIST, null) as ListView
        listView.setBackgroundDrawable(getDrawable(app, Drawables.TRANSPARENT))
        listView.layoutParams = LinearLayout.LayoutParams(
            MATCH,
            WRAP
        )
        /*
         * Add listener for item click. OnClickListener is unsupported, the whole items should
         * be sensitive for click.
         */
        val adapter = MultiSelectDialogListAdapter(this)
        listView.adapter = adapter
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                adapterView: AdapterView<*>?,
                view: View?,
                which: Int,
                longId: Long
            ) {
                // The row's current check mark, which is drawn from newValues, decides whether
                // this click adds or removes the value.
                val cb: CheckedTextView?
                cb = view?.findById(R.id.text1) as CheckedTextView?
                if(cb == null) throw NullPointerException()

                // The listener detaches itself while the edit is applied, so a repeated click
                // cannot run a second toggle in between; `this` is the anonymous listener, which
                // is reattached below.
                listView.setOnItemClickListener(null)	// Prevent firing event by click many times
                val value = entryValues[which].toString()
                /*
                 * Modify new values (copy), not actual current values.
                 */
                if (cb.isChecked) {
                    // Deselect
                    val removed = newValues.remove(value)
                    // The flag is sticky for the whole dialog session: selecting and then
                    // deselecting the same row still leaves it true, so OK passes the unchanged
                    // set to the change listener.
                    preferenceChanged = preferenceChanged || removed
                } else {
                    // Select
                    val added = newValues.add(value)
                    preferenceChanged = preferenceChanged || added
                }
                listView.setOnItemClickListener(this)
                adapter.notifyDataSetChanged()
            }
        })
        /*
         * Reset current values to new values.
         * Why values cached to new values are because the dialog can be cancelled or dismissed.
         * Then values should not be reflected to actual values.
         */
        values.clear()
        newValues.clear()
        /*
         * Read values and copy to new.
         */
        val pref = preferenceManager?.sharedPreferences
        if (pref != null) {
            val key = this.key
            if(key == null) throw NullPointerException()
            val persisted = pref.getStringSetCompat(key, HashSet(0))
            for (value in persisted) {
                // Empty strings read from storage are dropped, so they never become selected
                // values.
                if (!TextUtils.isEmpty(value)) {
                    values.add(value)
                }
            }
        }
        // The dialog edits only this copy; values keeps what was persisted until OK is pressed.
        newValues.addAll(values)
        return listView
    }

    /**
     * Builds a boolean array of selected items
     * @return BooleanArray of selected items indices
     * Never returns null.
     */
    val selectedItems: BooleanArray?
        get() {
            val e = entryValues
            val count = e.size
            val map = newValues
            // Index i matches entryValues[i] and is true when that value is in the in-dialog
            // selection.
            val result = BooleanArray(count)
            for (i in 0 until count) {
                val value = entryValues[i].toString()
                result[i] = map.contains(value)
            }
            return result
        }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult && preferenceChanged) {
            // The change listener and setValues get a separate set, not the newValues instance
            // that the next dialog clears and refills.
            val tmpValues: MutableSet<String> = HashSet(newValues.size)
            tmpValues.addAll(newValues)
            if (callChangeListener(tmpValues)) {
                setValues(tmpValues)
            }
        }
        // Reset on every close, whatever the result, so the next dialog starts with no pending
        // change.
        preferenceChanged = false
    }

    override fun onBindView(view: View?) {
        super.onBindView(view)
        val summaryView = view?.findViewById<View>(android.R.id.summary) as? TextView
        val summary: CharSequence? = this.summary
        if (summaryView != null) {
            summaryView.text = summary
        }
    }

    override fun setDefaultValue(defaultValue: Any?) {
        super.setDefaultValue(defaultValue)
        notifyChanged()
    }

    override fun getSummary(): CharSequence? {
        /*
         * Retrieves selected items and corresponding entries.
         */
        val values = this.values
        val selections = LinkedHashSet<String>(values.size)
        val e = entries
        val ev = entryValues
        // With no entries, 0..-1 is empty and the summary is "". entryValues must be at least as
        // long as entries.
        val count = e.size - 1
        for (i in 0..count) {
            val currentEntryValue = ev[i].toString()
            if (values.contains(currentEntryValue)) {
                selections.add(e[i].toString())
            }
        }
        // Labels follow entry order, not selection order. For example, entries A,B,C with values
        // a,b,c and values {c,a} give "A, C". A repeated label appears only once.
        return TextUtils.join(", ", selections)
    }

    override fun onGetDefaultValue(a: TypedArray?, index: Int): Any? {
        val defaultValues = a?.getTextArray(index)
        if(defaultValues == null) throw NullPointerException()
        // As above, an empty default array yields an empty set.
        val count = defaultValues.size - 1
        val result: MutableSet<String> = HashSet()
        for (i in 0..count) result.add(defaultValues[i].toString())
        return result
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        if (restorePersistedValue) {
            val pref = preferenceManager?.sharedPreferences
            val key = this.key
            val persisted = if(pref != null) {
                if(key == null) throw NullPointerException()
                pref.getStringSetCompat(key, defaultValue as? Set<String> ?: HashSet(0))
            } else null
            // HashSet and TreeSet are passed on as they are; any other set is copied into a
            // LinkedHashSet, which keeps its iteration order.
            val c = when(persisted) {
                null -> null
                is HashSet -> persisted
                is TreeSet -> persisted
                else -> LinkedHashSet<String>(persisted as Set<String>)
            }
            // An empty stored set counts as unset, so the default is applied instead.
            if (c == null || c.isEmpty())
                setValues(
                    when(defaultValue as Set<String>) {
                        is HashSet -> defaultValue
                        is TreeSet -> defaultValue
                        else -> LinkedHashSet<String>(defaultValue as Set<String>)
                    }
                )
            else setValues(c)
        } else setValues(
            when(defaultValue as Set<String>) {
                is HashSet -> defaultValue
                is TreeSet -> defaultValue
                else -> LinkedHashSet<String>(defaultValue as Set<String>)
            }
        )
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // A persistent preference is reloaded from SharedPreferences, so only the superclass state
        // is kept.
        return if (isPersistent) {
            // No need to save instance state since it's persistent
            superState
        } else {
            val myState = MultiChoiceSavedState(superState)
            myState.values = values
            myState
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The check is on the exact class; a subclass of MultiChoiceSavedState goes to the
        // superclass path.
        if (state == null || state.javaClass != MultiChoiceSavedState::class.java) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state)
            return
        }
        if(state is MultiChoiceSavedState) {
            val myState = state
            super.onRestoreInstanceState(myState.getSuperState())
            // Values are restored only when the saved set is a HashSet.
            if(myState.values is HashSet) setValues(myState.values as HashSet<String>)
        }
    }

    private class MultiSelectDialogListAdapter(outer: MultiSelectListPreference) :
        BaseAdapter() {
        private val outer: MultiSelectListPreference

        init {
            this.outer = outer
        }

        override fun getItem(which: Int): Any {
            return outer.entries[which]
        }

        override fun getItemId(which: Int): Long {
            // The position is the id, so ids are stable only while entries is unchanged.
            return which.toLong()
        }

        override fun getCount(): Int {
            return outer.entries.size
        }

        override fun getView(which: Int, convertView: View?, parent: ViewGroup?): View {
            /*
             * Creates the view.
             */
            val context = outer.getContext()
            val app = if(context != null) context.getApp() else null
            if(app == null) throw NullPointerException()
            val row: View = convertView
                ?: getLayout(app, Layouts.MIME_TYPE_DIALOG_ROW, parent)
            /*
             * Sets state drawable
             */
            if (which == 0) {
                row.setBackgroundDrawable(getDrawable(app, Drawables.STATEFUL))
            } else {
                row.setBackgroundDrawable(getDrawable(app, Drawables.LIST_SEPARATOR_NO_CHECKED_HIGHLIGHT))
            }
            /*
             * Sets values for the view.
             */
            val text = row.findById(R.id.text1) as CheckedTextView
            text.setCheckMarkDrawable(getDrawable(app, Drawables.BTN_CHECK))
            text.setText(outer.entries[which])
            val selectedItems = outer.selectedItems
            if(selectedItems == null) throw NullPointerException()
            // The check state comes from newValues, so rows show in-dialog edits before OK is
            // pressed.
            text.isChecked = selectedItems[which]
            return row
        }
    }
}
