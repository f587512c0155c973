/*
 * Holds one local video found in the media library. It is Parcelable so MeFragment can put it in
 * the intent extra for CropVideoActivity. The fields have no setters, and they are written and
 * read in the same order.
 */
package com.tallavel.livewallpaper.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本机视频：路径、缩略图路径(没有时为"")、名称、大小(字节)
 */
public class BitmapEntity implements Parcelable {
    private String uri;
    private String uri_thumb;
    private String name;
    /**
     * Filled from the MediaStore SIZE column.
     */
    private long size;

    public BitmapEntity(String uri, String uri_thumb, String name, long size) {
        this.uri = uri;
        this.uri_thumb = uri_thumb;
        this.name = name;
        this.size = size;
    }

    /**
     * Reads in the order writeToParcel writes: path, thumbnail, name, size.
     */
    protected BitmapEntity(Parcel in) {
        uri = in.readString();
        uri_thumb = in.readString();
        name = in.readString();
        size = in.readLong();
    }

    public static final Creator<BitmapEntity> CREATOR = new Creator<BitmapEntity>() {
        @Override
        public BitmapEntity createFromParcel(Parcel in) {
            return new BitmapEntity(in);
        }

        @Override
        public BitmapEntity[] newArray(int size) {
            return new BitmapEntity[size];
        }
    };

    public String getUri() {
        return uri;
    }

    public String getUri_thumb() {
        return uri_thumb;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(uri_thumb);
        dest.writeString(name);
        dest.writeLong(size);
    }
}
