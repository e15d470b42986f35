/*
 * Holds one album entry and carries it between activities as a Parcelable: writeToParcel writes
 * path, picked and checked in that order, each flag as one byte, and the Parcel constructor reads
 * them back in the same order, so the two must change together.
 */
package com.jd.lib.unification.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the album: its file path, and whether it was picked before and is checked now.
 */
public class LocalMedia implements Parcelable {
    private String path;
    private boolean picked;
    private boolean checked;

    public LocalMedia() {
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        // Any non-zero byte reads as true.
        picked = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (picked ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
