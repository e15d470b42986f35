package com.jd.lib.unification.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the album screen is opened with (extra "albumParam").
 */
public class AlbumParam implements Parcelable {
    /** Camera and video entries the album offers: 2 shows both. */
    public int cameraOrVideoAction;
    public int loadCameraOrVideo;
    /** How many media the user may check in all; null or less than 1 allows one. */
    public Integer canSelectMediaCount;
    /** 0: picked videos are not edited. */
    public int videoEditorAction;
    /** Media shown checked when the album opens. */
    public List<LocalMedia> selectedMedia;

    public AlbumParam() {
    }

    protected AlbumParam(Parcel in) {
        cameraOrVideoAction = in.readInt();
        loadCameraOrVideo = in.readInt();
        canSelectMediaCount = (Integer) in.readValue(Integer.class.getClassLoader());
        videoEditorAction = in.readInt();
        selectedMedia = in.createTypedArrayList(LocalMedia.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraOrVideoAction);
        dest.writeInt(loadCameraOrVideo);
        dest.writeValue(canSelectMediaCount);
        dest.writeInt(videoEditorAction);
        dest.writeTypedList(selectedMedia == null ? null : new ArrayList<>(selectedMedia));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumParam> CREATOR = new Creator<AlbumParam>() {
        @Override
        public AlbumParam createFromParcel(Parcel in) {
            return new AlbumParam(in);
        }

        @Override
        public AlbumParam[] newArray(int size) {
            return new AlbumParam[size];
        }
    };
}
