/*
 * Grabs one frame from a video file with MediaMetadataRetriever and scales it to the requested
 * size; getInstance lazily creates one shared instance.
 */
package com.tallavel.livewallpaper.unit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * 视频缩略图工具
 */
public class MyBitmapUtils {

    private static MyBitmapUtils instance;

    public static MyBitmapUtils getInstance() {
        if (instance == null) {
            instance = new MyBitmapUtils();
        }
        return instance;
    }

    /**
     * 取视频的一帧并缩放到给定大小
     * Returns null when the file cannot be opened or holds no frame.
     */
    public Bitmap createVideoThumbnail(String path, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time argument, the retriever picks a representative frame itself.
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release sits in finally, so the retriever is freed whether or not a frame was
                // read.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return null;
        }
        // The aspect ratio is not kept, so a 1920x1080 frame asked for at 200x200 comes out
        // stretched; true requests filtered scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
