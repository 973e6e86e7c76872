/*
 * Saves one string next to a preference's inherited saved state. writeToParcel writes the parent's
 * state and then value. The Parcel constructor reads them back in that same order, which is how
 * CREATOR rebuilds the object.
 */
package com.uncopt.android.filebrowser.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class SingleChoiceSavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SingleChoiceSavedState> CREATOR = new Parcelable.Creator<SingleChoiceSavedState>() {
        @Override
        public SingleChoiceSavedState createFromParcel(Parcel in) {
            return new SingleChoiceSavedState(in);
        }

        @Override
        public SingleChoiceSavedState[] newArray(int size) {
            return new SingleChoiceSavedState[size];
        }
    };

    public String value;

    public SingleChoiceSavedState(Parcel parcel) {
        super(parcel);
        value = parcel.readString();
    }

    /**
     * Used when saving; value stays null until the caller assigns it.
     */
    public SingleChoiceSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(value);
    }
}
