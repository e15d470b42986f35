package com.jd.lib.unification.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the recorder screen is opened with (extra "videoParam").
 */
public class VideoParam implements Parcelable {
    /** 0: video only, 1: photo only, 2: photo and video. */
    public int recordFunctionControl;
    /** Whether a photo is edited before it is returned. */
    public boolean needEditorPic;
    public int editorFunctionControl;

    public VideoParam() {
    }

    protected VideoParam(Parcel in) {
        recordFunctionControl = in.readInt();
        needEditorPic = in.readByte() != 0;
        editorFunctionControl = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordFunctionControl);
        dest.writeByte((byte) (needEditorPic ? 1 : 0));
        dest.writeInt(editorFunctionControl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoParam> CREATOR = new Creator<VideoParam>() {
        @Override
        public VideoParam createFromParcel(Parcel in) {
            return new VideoParam(in);
        }

        @Override
        public VideoParam[] newArray(int size) {
            return new VideoParam[size];
        }
    };
}
