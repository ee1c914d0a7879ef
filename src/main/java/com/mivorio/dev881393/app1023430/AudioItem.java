/*
 * Parcelable with no state: writeToParcel writes nothing, and CREATOR rebuilds each item as a
 * fresh empty instance.
 */
package com.mivorio.dev881393.app1023430;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    /**
     * Outside this class, instances can only be obtained through CREATOR.
     */
    private AudioItem() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        public final AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
