/*
 * greenDAO entity for a saved wallpaper, also Parcelable so a row can travel between components.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them. The
 * nullable id is preceded by a presence byte. DownloadIntentService builds one from each finished
 * download with a null id, and the database assigns the real id on insert.
 */
package com.tallavel.livewallpaper.dao;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 已下载（或裁剪）的壁纸，一行存在 videobean.db 的 VIDEO_BEAN 表里
 */
@Entity
public class VideoBean implements Parcelable {
    /**
     * Null until the row is inserted; autoincrement lets the database choose the value.
     */
    @Id(autoincrement = true)
    private Long id;
    /** 预览图：网络地址，或本地缩略图路径 */
    private String pre_image_path;
    private String file_path;
    private String name;
    private String size;
    /** 下载地址；裁剪的视频为 "" */
    private String key;
    private boolean hasImage;

    /**
     * DownloadIntentService calls this with a null id, the cover URL, the saved path and the
     * server fields of the entry.
     */
    public VideoBean(Long id, String pre_image_path, String file_path, String name,
            String size, String key, boolean hasImage) {
        this.id = id;
        this.pre_image_path = pre_image_path;
        this.file_path = file_path;
        this.name = name;
        this.size = size;
        this.key = key;
        this.hasImage = hasImage;
    }

    public VideoBean() {
    }

    protected VideoBean(Parcel in) {
        // A 0 byte means the id was null, matching writeToParcel; any other byte means a long
        // follows.
        id = in.readByte() == 0 ? null : in.readLong();
        pre_image_path = in.readString();
        file_path = in.readString();
        name = in.readString();
        size = in.readString();
        key = in.readString();
        // Any non-zero byte reads as true.
        hasImage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // The string order here must stay in step with VideoBean(Parcel): cover, file path, name,
        // size, key.
        dest.writeString(pre_image_path);
        dest.writeString(file_path);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(key);
        dest.writeByte((byte) (hasImage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPre_image_path() {
        return this.pre_image_path;
    }

    public void setPre_image_path(String pre_image_path) {
        this.pre_image_path = pre_image_path;
    }

    public String getFile_path() {
        return this.file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isHasImage() {
        return this.hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }
}
