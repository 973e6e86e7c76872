/*
 * A FrameLayout that stores a checked flag and shows it through its drawable state, so state-list
 * backgrounds can follow it.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.FrameLayout

class CheckableFrameLayout(context:Context?,attrs:AttributeSet?)
		:FrameLayout(context!!,attrs),Checkable{
	private var mChecked:Boolean = false
	public override fun isChecked():Boolean{ return mChecked }
	public override fun setChecked(checked:Boolean){
		// Redrawing happens only when the value actually changes.
		if(mChecked != checked){
			mChecked = checked
			refreshDrawableState()
		}
	}
	public override fun toggle(){
		mChecked = !mChecked
		refreshDrawableState()
	}
	protected override fun onCreateDrawableState(extraSpace:Int):IntArray?{
		// One extra slot is reserved so the checked state fits when it is merged in.
		val drawableState = super.onCreateDrawableState(extraSpace+1)
		if(isChecked())
			mergeDrawableStates(drawableState,CHECKED_STATE_SET)
		return drawableState
	}
}
