/*
 * A dialog preference that edits one line of text, with an optional regular expression that the
 * text must match. A single EditText is built in init and reused: each time the dialog view is
 * bound, it is moved into the layout's edit container. The dialog message is converted from
 * bracket tags to HTML. While typing, the pattern check recolors the field and enables or disables
 * the positive button. A positive close goes through the text setter, which persists the value,
 * sets it as the summary and notifies dependents.
 */
package com.uncopt.android.filebrowser.sdk

import android.R
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Context
import com.uncopt.android.WRAP
import com.uncopt.android.findById
import com.uncopt.android.lp

open class EditTextPreference(context: Context?, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    val editText: EditText
    /**
     * When non-null, the whole entered string must match this pattern, but empty text is always
     * accepted.
     */
    var regex: String? = null

    private var icon: Drawable? = null
    /**
     * Backing value for text; starts empty until onSetInitialValue assigns it.
     */
    private var _text: String = ""

    init {
        context!!

        val app = context.getApp()!!
        val density = context.resources.displayMetrics.density

        editText = EditText(context, null, 0)
        // Minimum width of 200 density units converted to pixels, e.g. 400 px at density 2.
        editText.minWidth = Math.round(200 * density)
        editText.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        editText.setSingleLine(true)
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        editText.imeOptions = EditorInfo.IME_ACTION_NEXT or EditorInfo.IME_FLAG_NO_ENTER_ACTION
        editText.setEms(30)
        editText.setSelectAllOnFocus(true)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        editText.setTextColor(getColorStateList(app, ColorStateLists.DARK))
        editText.setBackgroundDrawable(getDrawable(app, Drawables.TEXTFIELD))
        editText.highlightColor = getColor(app, Colors.SELECTED_OVERLAY)
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        val container = view.findById(R.id.edit) as LinearLayout
        editText.setText(_text)

        // The same EditText is reused across openings, so it must leave its earlier parent before
        // being added again, because a view can have only one parent.
        val parent = editText.parent
        if (parent != view) {
            if (parent is ViewGroup) {
                parent.removeView(editText)
            }
            // Width 0 with weight 1 makes the field fill the container's remaining width.
            container.addView(editText, container.lp(0, WRAP, 1f))
            container.visibility = View.VISIBLE;
        }

        val messageView = view.findById(R.id.message) as TextView
        val message = getDialogMessage()
        if (!message.isNullOrEmpty()) {
            // Turns [b], [/i], [u] and similar tags into HTML, so "[b]Name[/b]\nx" becomes
            // "<b>Name</b><br>x".
            val markupTag = Regex("\\[(/?[ibu])\\]")
            val html = markupTag.replace(message.toString(), "<$1>").replace("\n", "<br>")
            messageView.text = Html.fromHtml(html)
            messageView.visibility = View.VISIBLE
        } else {
            messageView.visibility = View.GONE
        }

        val app = context.getApp()!!
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // With no pattern set, nothing is recolored and the button stays as it is; button1
                // is the dialog's positive button.
                regex?.let { regex ->
                    if (s == null || s.isEmpty() || s.toString().matches(regex.toRegex())) {
                        editText.setTextColor(getColorStateList(app, ColorStateLists.DARK))
                        dialog?.findViewById<View>(R.id.button1)?.let {
                            it.isEnabled = true
                        }
                    } else {
                        editText.setTextColor(Color.rgb(237,28, 36))
                        dialog?.findViewById<View>(R.id.button1)?.let {
                            it.isEnabled = false
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        // A local copy lets the null check smart-cast the mutable property.
        val regex = regex

        if (positiveResult && regex != null) {
            val value = editText.text.toString()
            // On OK, non-empty text that does not match returns before super, so nothing is
            // stored.
            if (value.isNotEmpty() && !value.matches(regex.toRegex()))
                return
        }

        super.onDialogClosed(positiveResult)
        if (positiveResult) {
            val value = editText.text.toString()
            // The change listener can veto the new value.
            if (callChangeListener(value)) {
                text = value
            }
        }
    }

    var text: String
        get() = _text
        set(text) {
            // Dependents are notified only when the blocking state flips, e.g. when text goes from
            // empty to non-empty.
            val wasBlocking = shouldDisableDependents()
            _text = text
            persistString(text)
            val isBlocking = shouldDisableDependents()
            if (isBlocking != wasBlocking) {
                notifyDependencyChange(isBlocking)
            }
            summary = text
            notifyChanged()
        }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        text = if (restorePersistedValue)
            // If nothing is persisted, defaultValue is used, and the cast requires it to be a
            // String.
            getPersistedString(text) ?: defaultValue as String
        else
            defaultValue as String
    }

    override fun shouldDisableDependents(): Boolean {
        // Empty text always disables dependents; otherwise the base class decides.
        return if (!TextUtils.isEmpty(text)) super.shouldDisableDependents() else true
    }

    override fun needInputMethod(): Boolean {
        return true
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // Persistent values are read back from storage, so only non-persistent ones carry the text
        // in the saved state.
        return if (isPersistent) {
            // No need to save instance state since it's persistent
            superState
        } else {
            val myState = EditTextSavedState(superState)
            myState.text = text
            myState
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // An exact class match is required; anything else is passed to the base class unchanged.
        if (state == null || state.javaClass != EditTextSavedState::class.java) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state)
            return
        }

        val myState = state as EditTextSavedState
        myState.text?.let { text = it } // before super, which reopens the dialog with this text
        super.onRestoreInstanceState(myState.superState)
    }
}
