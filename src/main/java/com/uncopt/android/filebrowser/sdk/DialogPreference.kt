/*
 * Shows a preference's editor as a custom dialog and reports whether the user confirmed it. A
 * click on the preference calls showDialog, which builds the content from a layout, lets
 * subclasses add a custom view and bind fields, then shows a fixed-width dialog and registers for
 * activity-destroy events by reflection. The two buttons record the choice in whichButtonClicked
 * and dismiss; onDismiss unregisters, clears the dialog reference and passes the choice to
 * onDialogClosed. An open dialog's state is saved with the preference and reopened on restore.
 */
package com.uncopt.android.filebrowser.sdk

import android.R
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnDismissListener
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.preference.PreferenceManager.OnActivityDestroyListener
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import java.lang.reflect.Method

import com.uncopt.safe
import com.uncopt.android.WRAP
import com.uncopt.android.findById

open class DialogPreference(context: Context?, attrs: AttributeSet?) : HoloPreference(context, attrs),
    OnClickListener, OnDismissListener, OnActivityDestroyListener {
    fun getDialogTitle(): CharSequence? {
        return dialogTitle
    }

    fun setDialogTitle(s: CharSequence?) {
        dialogTitle = s
    }

    fun getDialogMessage(): CharSequence? {
        return dialogMessage
    }

    fun setDialogMessage(s: CharSequence?) {
        dialogMessage = s
    }

    fun getDialogIcon(): Drawable? {
        return dialogIcon
    }

    fun setDialogIcon(d: Drawable?) {
        dialogIcon = d
    }

    fun getPositiveButtonText(): CharSequence? {
        return positiveButtonText
    }

    fun setPositiveButtonText(s: CharSequence?) {
        positiveButtonText = s
    }

    fun getNegativeButtonText(): CharSequence? {
        return negativeButtonText
    }

    fun setNegativeButtonText(s: CharSequence?) {
        negativeButtonText = s
    }

    override fun toString(): String {
        return super.toString()
    }

    override fun setTitle(titleResId: Int) {
        super.setTitle(titleResId)
        // The resource id is resolved to text so the dialog title matches the preference title;
        // with no context the dialog title becomes null.
        setDialogTitle(context?.getResources()?.getString(titleResId))
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        setDialogTitle(title)
    }

    /**
     * Subclasses return true to have requestInputMethod force the soft keyboard visible when the
     * dialog opens.
     */
    protected open fun needInputMethod(): Boolean {
        return false
    }

    /**
     * The returned view is added to the layout's custom container; null adds nothing.
     */
    protected open fun buildCustomView(): View? {
        return null
    }

    /**
     * Returning true hides the whole view with id button3, taken here to be the command bar
     * holding the buttons.
     */
    protected open fun hideCommands(): Boolean {
        return false
    }

    private fun requestInputMethod(dialog: Dialog) {
        val window: Window? = dialog.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun onCreateDialogView(): View {
        // Fails with NullPointerException when there is no context or its application is null, so
        // no dialog is built without one.
        val context: Application? = if (getContext() != null) getContext()!!.getApp() else null
        if (context == null) {
            throw NullPointerException()
        }
        val view: View = getLayout(context, Layouts.DIALOG, null)
        val left: TextView = view.findById(R.id.button1) as TextView
        val right: TextView = view.findById(R.id.button2) as TextView
        left.setOnClickListener(this)
        right.setOnClickListener(this)
        // Button and message texts are set only when non-null, leaving the layout's defaults
        // otherwise; the title is set even when null.
        if (positiveButtonText != null) {
            left.setText(positiveButtonText)
        }
        if (negativeButtonText != null) {
            right.setText(negativeButtonText)
        }
        val message: TextView = view.findById(R.id.message) as TextView
        val title: TextView = view.findById(R.id.title) as TextView
        title.setText(dialogTitle)
        if (dialogMessage != null) {
            message.setText(dialogMessage)
        }
        val container: ViewGroup = view.findById(R.id.custom) as ViewGroup
        val customView: View? = buildCustomView()
        if (customView != null) {
            container.addView(customView)
        }
        if (hideCommands()) {
            val commandBar: View = view.findById(R.id.button3)
            commandBar.setVisibility(View.GONE)
        }
        return view
    }

    private var dialogTitle: CharSequence? = null
    private var dialogMessage: CharSequence? = null
    private var dialogIcon: Drawable? = null
    private var positiveButtonText: CharSequence? = null
    private var negativeButtonText: CharSequence? = null
    /**
     * Defaults to negative so any dismissal without a positive button click reports a negative
     * result.
     */
    var whichButtonClicked: Int = DialogInterface.BUTTON_NEGATIVE
    var dialog: Dialog? = null
    protected override fun onClick() {
        // A dialog that is already showing is not opened a second time.
        var isDialogShowing: Boolean = if (dialog == null) {
            false
        } else {
            dialog!!.isShowing()
        }
        if (!isDialogShowing) {
            showDialog(null)
        }
    }

    protected fun showDialog(state: Bundle?) {
        // Resetting here keeps a positive click from an earlier dialog from leaking into this one.
        whichButtonClicked = DialogInterface.BUTTON_NEGATIVE
        val contentView: View? = onCreateDialogView()
        if (contentView != null) {
            onBindDialogView(contentView)
        }
        val context: Application? = if (getContext() != null) getContext()!!.getApp() else null
        if (context == null) throw NullPointerException()
        val dialog: Dialog = Dialog(getContext()!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window: Window? = dialog.getWindow()
        window?.setBackgroundDrawable(getDrawable(context, Drawables.DIALOG))
        // Restored window state is applied only after the content view is set, so the views it
        // refers to exist.
        dialog.setContentView(contentView!!)
        // PreferenceManager hides this method, so it is reached via reflection
        safe {
            val manager: PreferenceManager = getPreferenceManager()
            val c: Class<*> = manager.javaClass
            val m: Method? = c.getDeclaredMethod(
                "registerOnActivityDestroyListener", OnActivityDestroyListener::class.java
            )
            m?.setAccessible(true)
            m?.invoke(manager, this)
        }
        if (state != null) {
            dialog.onRestoreInstanceState(state)
        }
        val needInputMethod: Boolean = needInputMethod()
        if (needInputMethod) {
            requestInputMethod(dialog)
        }
        dialog.setOnDismissListener(this)
        val density: Float = getContext()!!.getResources().getDisplayMetrics().density
        // Width is 300 density-independent pixels, e.g. density 2.0 gives 600 px and density 1.5
        // gives 450 px; height wraps the content.
        dialog.getWindow()?.setLayout(Math.round(300 * density), WRAP)
        // Stored before show so onClick and onSaveInstanceState see the open dialog.
        this.dialog = dialog
        dialog.show()
    }

    /**
     * Called once per dismissal with true only when button1 was the last button clicked.
     */
    protected open fun onDialogClosed(positiveResult: Boolean) {}
    protected open fun onBindDialogView(view: View) {
        val dialogMessageView: View? = view.findViewById(R.id.message)
        if (dialogMessageView != null) {
            val message: CharSequence? = getDialogMessage()
            var newVisibility: Int = View.GONE
            // A null or empty message hides the message view entirely instead of leaving a blank
            // line.
            if (!TextUtils.isEmpty(message)) {
                if (dialogMessageView is TextView) {
                    val tv: TextView = dialogMessageView
                    tv.setText(message)
                }
                newVisibility = View.VISIBLE
            }
            if (dialogMessageView.getVisibility() != newVisibility) {
                dialogMessageView.setVisibility(newVisibility)
            }
        }
    }

    override fun onClick(v: View?) {
        // Only button1 counts as positive; button2 or any other view records negative.
        if (v?.getId() == R.id.button1) {
            whichButtonClicked = DialogInterface.BUTTON_POSITIVE
        } else {
            whichButtonClicked = DialogInterface.BUTTON_NEGATIVE
        }
        // Dismissing leads to onDismiss, which delivers the result.
        dialog?.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        safe {
            val manager: PreferenceManager = getPreferenceManager()
            val c: Class<*> = manager.javaClass
            val m: Method? = c?.getDeclaredMethod("unregisterOnActivityDestroyListener", OnActivityDestroyListener::class.java)
            m?.setAccessible(true)
            m?.invoke(manager, this)
        }
        // Cleared before the callback so a subclass may open the dialog again from onDialogClosed.
        this.dialog = null
        onDialogClosed(whichButtonClicked == DialogInterface.BUTTON_POSITIVE)
    }

    /**
     * When the hosting activity is destroyed, an open dialog is dismissed, which runs onDismiss
     * and reports a result through onDialogClosed.
     */
    override fun onActivityDestroy() {
        val dialog: Dialog? = dialog
        if (dialog == null || !dialog.isShowing) {
            return
        }
        dialog.dismiss()
    }

    /**
     * State is wrapped only while the dialog is showing; otherwise the plain superclass state is
     * returned unchanged.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState()
        val dialog: Dialog? = dialog
        if (dialog == null || !dialog.isShowing) {
            return superState
        }
        val myState: SavedState = SavedState(superState)
        myState.isDialogShowing = true
        myState.dialogBundle = dialog.onSaveInstanceState()
        return myState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Requires exactly the SavedState class; any other state, including a subclass instance,
        // goes to the superclass as is.
        if (state == null || state.javaClass != SavedState::class.java) {
            super.onRestoreInstanceState(state)
            return
        }
        val myState: SavedState = state as SavedState
        super.onRestoreInstanceState(myState.getSuperState())
        if (!myState.isDialogShowing) {
            return
        }
        // Reopens the dialog with its saved window state, which resets whichButtonClicked to
        // negative.
        showDialog(myState.dialogBundle)
    }
}
