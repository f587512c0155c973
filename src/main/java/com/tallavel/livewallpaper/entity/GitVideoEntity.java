/*
 * Response model for the category JSON: a status code plus a list of categories, each holding
 * wallpaper entries. Because Gson matches JSON keys to these private fields, renaming a field
 * stops that key from being read. ContentBean's Parcel constructor reads its seven fields in the
 * order writeToParcel writes them, with the two booleans stored as single bytes.
 */
package com.tallavel.livewallpaper.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 壁纸服务器返回的分类数据(wallaper.json)，由Gson按字段名解析
 */
public class GitVideoEntity {
    /**
     * 200 means the list is complete; any other value is shown to the user as a status error.
     */
    private int state;
    /**
     * Left null by Gson when the JSON has no categary key.
     */
    private List<CategaryBean> categary;

    public int getState() {
        return state;
    }

    public List<CategaryBean> getCategary() {
        return categary;
    }

    /**
     * 一个分类：标题和它的壁纸
     */
    public static class CategaryBean {
        private String catName;
        /**
         * Likewise null when a category in the JSON has no content key.
         */
        private List<ContentBean> content;

        public String getCatName() {
            return catName;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        /**
         * 一张壁纸。Parcelable, so it travels in intents to PreviewActivity and DownloadIntentService.
         */
        public static class ContentBean implements Parcelable {
            private String name;
            private String himageUrl;   //缩略图
            private String previewUrl;  //预览视频
            private String fileUrl;     //下载文件
            private String size;        //如 "1.2M"，原样显示
            private boolean hasImage;   //true为图片壁纸，false为视频壁纸
            private boolean vip;

            /**
             * A no-argument constructor that Gson can use when it creates entries while parsing.
             */
            public ContentBean() {
            }

            protected ContentBean(Parcel in) {
                name = in.readString();
                himageUrl = in.readString();
                previewUrl = in.readString();
                fileUrl = in.readString();
                size = in.readString();
                hasImage = in.readByte() != 0;
                // Both booleans come back from single bytes, where non-zero means true.
                vip = in.readByte() != 0;
            }

            public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
                @Override
                public ContentBean createFromParcel(Parcel in) {
                    return new ContentBean(in);
                }

                @Override
                public ContentBean[] newArray(int size) {
                    return new ContentBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order must match the Parcel constructor.
                dest.writeString(name);
                dest.writeString(himageUrl);
                dest.writeString(previewUrl);
                dest.writeString(fileUrl);
                dest.writeString(size);
                // Each boolean is written as one byte, 1 for true and 0 for false.
                dest.writeByte((byte) (hasImage ? 1 : 0));
                dest.writeByte((byte) (vip ? 1 : 0));
            }

            public String getName() {
                return name;
            }

            public String getHimageUrl() {
                return himageUrl;
            }

            public String getPreviewUrl() {
                return previewUrl;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public String getSize() {
                return size;
            }

            public boolean isHasImage() {
                return hasImage;
            }

            /**
             * Set only from the JSON or from a Parcel, since the class has no setters.
             */
            public boolean isVip() {
                return vip;
            }
        }
    }
}
