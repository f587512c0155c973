/*
 * Holds one shared Picasso instance and loads a URL or a local file into an ImageView. fit waits
 * until the view is measured and resizes the image to it. The methods differ only in whether the
 * image is cropped to fill the view or scaled to fit inside it.
 */
package com.tallavel.livewallpaper.unit;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 用Picasso把网络图片或本地文件显示到ImageView
 */
public class PicassoUtils {
    private static PicassoUtils instance;
    private Picasso picasso;

    private PicassoUtils(Context context) {
        // The application context, so the singleton holds no activity.
        picasso = Picasso.with(context.getApplicationContext());
    }

    /**
     * Only the context passed on the first call is used; later calls ignore theirs.
     */
    public static PicassoUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PicassoUtils(context);
        }
        return instance;
    }

    /**
     * 预览大图：整张图缩放到控件内，不裁剪
     */
    public void bindBigImage(String url, ImageView imageView) {
        picasso.load(url).fit().centerInside().into(imageView);
    }

    /**
     * 列表缩略图：裁剪铺满控件
     */
    public void bindNetImage(String url, ImageView imageView) {
        picasso.load(url).fit().centerCrop().into(imageView);
    }

    /**
     * 本地文件(如视频缩略图)
     */
    public void bindImage(File file, ImageView imageView) {
        picasso.load(file).fit().centerCrop().into(imageView);
    }
}
