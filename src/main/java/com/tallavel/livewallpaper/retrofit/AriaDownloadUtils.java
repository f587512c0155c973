/*
 * Lazily created singleton that starts Aria downloads into the app's external download folder. It
 * returns the target path at once, before the file exists, and completion arrives through Aria's
 * registered callbacks.
 */
package com.tallavel.livewallpaper.retrofit;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.arialyy.aria.core.Aria;

import java.io.File;

/**
 * 用 Aria 下载壁纸文件
 */
public class AriaDownloadUtils {

    private static AriaDownloadUtils instance;
    /**
     * 裁剪后的视频存放的文件夹
     */
    public static final String RESUFT_VEDIO_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiveWallpaper/crop/";

    private AriaDownloadUtils() {
    }

    public static AriaDownloadUtils getInstance() {
        if (instance == null) {
            instance = new AriaDownloadUtils();
        }
        return instance;
    }

    /**
     * 开始下载 url，存为下载文件夹里的 name + ext
     *
     * @return 文件保存的路径
     */
    public String DownloadFile(Context context, String url, String name, String ext) {
        File dir = context.getExternalFilesDir("download");
        dir.mkdirs();
        // For example, name "sea" with ext ".mp4" gives <folder>/sea.mp4; the same name and
        // extension always give the same path.
        String path = new File(dir, name + ext).getAbsolutePath();
        Log.i("AriaDownloadUtils", "DownloadFile: " + url + " --> " + path);
        // create() queues the task, and this method does not wait for it to finish.
        Aria.download(context)
                .load(url)
                .setFilePath(path)
                .create();
        return path;
    }
}
