/*
 * Saves, as a BaseSavedState, whether a preference's dialog was showing, together with that
 * dialog's Bundle. writeToParcel stores the flag as one byte, 1 or 0, after the superclass state
 * and before the Bundle, and the Parcel constructor reads the three back in that order.
 */
package com.uncopt.android.filebrowser.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };

    public boolean isDialogShowing;
    public Bundle dialogBundle;

    public SavedState(Parcel parcel) {
        super(parcel);
        isDialogShowing = parcel.readByte() > 0;
        // The Bundle is read with this class's loader, so that Parcelables inside it from this
        // package can be rebuilt.
        dialogBundle = parcel.readBundle(getClass().getClassLoader());
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte(isDialogShowing ? (byte) 1 : (byte) 0);
        out.writeBundle(dialogBundle);
    }
}
