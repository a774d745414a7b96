/*
 * Holds one library video (its MediaStore id, title, path, type, duration, byte size and a
 * selected flag) and can be passed between components as a Parcelable.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItem implements Parcelable {

    public long id;
    public String title;
    public String path;
    public boolean selected;
    public String type;
    public int duration;
    public long size;

    public VideoItem(long id, String title, String path, boolean selected, String type, int duration, long size) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.selected = selected;
        this.type = type;
        this.duration = duration;
        this.size = size;

    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Selected is not in the parcel,
     * so a rebuilt item has it false.
     */
    protected VideoItem(Parcel in) {
        id = in.readLong();
        title = in.readString();
        path = in.readString();
        type = in.readString();
        duration = in.readInt();
        size = in.readLong();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any change to this order must also be made in the Parcel constructor, or fields would be
        // read into the wrong slots.
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(path);
        parcel.writeString(type);
        parcel.writeInt(duration);
        parcel.writeLong(size);
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
