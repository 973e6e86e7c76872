/*
 * Carries a preference's selected strings through a saved-state round trip: writeToParcel stores
 * the base state, then a count, then a string array, and the Parcel constructor reads them back in
 * that order into a set.
 */
package com.uncopt.android.filebrowser.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;


public class MultiChoiceSavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<MultiChoiceSavedState> CREATOR = new Parcelable.Creator<MultiChoiceSavedState>() {
        @Override
        public MultiChoiceSavedState createFromParcel(Parcel in) {
            return new MultiChoiceSavedState(in);
        }

        @Override
        public MultiChoiceSavedState[] newArray(int size) {
            return new MultiChoiceSavedState[size];
        }
    };

    Set<String> values;

    public MultiChoiceSavedState(Parcel parcel) {
        super(parcel);
        values = new HashSet<>();
        // The array is sized from the stored count so readStringArray fills it exactly; a count of
        // zero gives an empty set, and repeated strings collapse to one entry.
        String[] strings = new String[parcel.readInt()];
        parcel.readStringArray(strings);
        values.addAll(Arrays.asList(strings).subList(0, strings.length));
    }

    /**
     * values stays null on this path and must be assigned before writeToParcel runs.
     */
    public MultiChoiceSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads this count before the array itself
        dest.writeInt(values.size());
        dest.writeStringArray(values.toArray(new String[values.size()]));
    }
}
