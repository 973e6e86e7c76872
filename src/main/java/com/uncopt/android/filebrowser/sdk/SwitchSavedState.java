/*
 * Saves a switch preference's checked flag with the base preference state, writing it as one byte
 * after the superclass data and reading it back in the same order.
 */
package com.uncopt.android.filebrowser.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class SwitchSavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SwitchSavedState> CREATOR = new Parcelable.Creator<SwitchSavedState>() {
        @Override
        public SwitchSavedState createFromParcel(Parcel in) {
            return new SwitchSavedState(in);
        }

        @Override
        public SwitchSavedState[] newArray(int size) {
            return new SwitchSavedState[size];
        }
    };

    public boolean checked;

    public SwitchSavedState(Parcel parcel) {
        super(parcel);
        // Any positive byte counts as checked; writeToParcel only ever writes 1 or 0.
        checked = parcel.readByte() > 0;
    }

    public SwitchSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte(checked ? (byte) 1 : (byte) 0);
    }
}
