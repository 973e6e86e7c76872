/*
 * Carries an edit-text preference's text across save and restore. writeToParcel writes the
 * superclass state and then text, and the Parcel constructor reads them back in the same order, so
 * the two must change together. The superState constructor leaves text null until the caller sets
 * it.
 */
package com.uncopt.android.filebrowser.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class EditTextSavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<EditTextSavedState> CREATOR = new Parcelable.Creator<EditTextSavedState>() {
        @Override
        public EditTextSavedState createFromParcel(Parcel in) {
            return new EditTextSavedState(in);
        }

        @Override
        public EditTextSavedState[] newArray(int size) {
            return new EditTextSavedState[size];
        }
    };

    public String text;

    public EditTextSavedState(Parcel parcel) {
        super(parcel);
        text = parcel.readString();
    }

    public EditTextSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(text);
    }
}
