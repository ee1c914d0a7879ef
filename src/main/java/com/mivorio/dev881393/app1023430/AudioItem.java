package com.mivorio.dev881393.app1023430;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable with no state: nothing is written, and every unparcelled instance is a fresh empty
 * one.
 */
public final class AudioItem implements Parcelable {

    private AudioItem() {}

    AudioItem(byte unused) {
        this();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Raw Creator type, so createFromParcel and newArray are plain public methods here.
     */
    public static final Creator<AudioItem> CREATOR = new Creator() {
        public final AudioItem createFromParcel(Parcel in) {
            return new AudioItem((byte) 0);
        }

        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
