package com.uncopt.android.filebrowser.sdk

import android.R
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.uncopt.android.findById

abstract class AlertDialog(context: Context) : Dialog(context) {

    protected abstract val message: String?

    protected abstract val title: String

    protected open fun hideCommands(): Boolean {
        return false
    }

    /**
     * Override this method if you want to display the no option
     */
    protected open fun showNoOption(): Boolean {
        return false
    }

    /**
     * Override this method if you don't want to display the cancel option
     */
    protected open fun showCancelOption(): Boolean {
        return true
    }

    /**
     * Override this method if you want to create a [View] and add it to the alert dialog
     */
    protected open fun createCustomView(dialogView: View?): View? {
        return null
    }

    /**
     * Called when positive button is clicked
     */
    open fun onOkClick(view: View?) {}

    /**
     * Called when no button is clicked
     */
    open fun onNoClick(view: View?) {}

    /**
     * Called when cancel button is clicked
     */
    open fun onCancelClick(view: View?) {}

    /**
     * Override this method to have more control over when the dialog has to be dismissed.
     * Note: If this method returns *false* you are responsible to call [dismiss]
     */
    open fun dismissOnOkClick(view: View?): Boolean {
        return true
    }

    /**
     * These getters search the window's decor view, so they only find the buttons after onCreate
     * has set the content view. They throw if the dialog has no window.
     */
    val okButton: View
        get() {
            val decorView = window?.decorView
            return decorView!!.findById<TextView>(R.id.button1)
        }

    val cancelButton: View
        get() {
            val decorView = window?.decorView
            return decorView!!.findById<TextView>(R.id.button2)
        }

    val noButton: View
        get() {
            val decorView = window?.decorView
            val viewGroup = decorView!!.findById<ViewGroup>(R.id.button3)
            // This must match onCreate: the "no" button is child 2 of the button3 group.
            return viewGroup.getChildAt(2)!!
        }


    val messageView: View
        get() {
            val decorView = window?.decorView
            return decorView!!.findById<TextView>(R.id.message)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val application = context!!.getApp()!!
        val view = getLayout(application, Layouts.DIALOG, null)
        val okButton = view.findById<TextView>(R.id.button1)
        val cancelButton = view.findById<TextView>(R.id.button2)
        val commandBar = view.findById<ViewGroup>(R.id.button3)
        // the third child of the command bar is the "no" button
        val noButton = commandBar.getChildAt(2)!!
        // hideCommands takes precedence over showNoOption, but the "no" click listener is still
        // attached when both are true.
        if (hideCommands()) {
            commandBar.visibility = View.GONE
        } else if (showNoOption()) {
            commandBar.getChildAt(1)!!.visibility = View.VISIBLE
            noButton.visibility = View.VISIBLE
        }
        // This is applied even when the commands are hidden.
        cancelButton.visibility = if (showCancelOption()) View.VISIBLE else View.GONE
        val messageView = view.findById<TextView>(R.id.message)
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // A null message hides the message view entirely.
        message?.let {
            messageView.text = it
        } ?: run {
            messageView.visibility = View.GONE
        }
        val titleView = view.findById<TextView>(R.id.title)
        titleView.text = title
        // The custom view gets the layout before it becomes the content view. A returned view is
        // appended to R.id.custom.
        val customView = createCustomView(view)
        customView?.let {
            val customLayout = view.findById<ViewGroup>(R.id.custom)
            customLayout.addView(it)
        }
        setContentView(view)
        okButton.setOnClickListener {
            onOkClick(it)
            // When dismissOnOkClick returns false, the dialog stays open after onOkClick.
            if (dismissOnOkClick(it)) {
                dismiss()
            }
        }
        cancelButton.setOnClickListener {
            onCancelClick(it)
            dismiss()
        }
        if (showNoOption()) {
            noButton.setOnClickListener { v: View? ->
                onNoClick(v)
                dismiss()
            }
        }
    }
}
