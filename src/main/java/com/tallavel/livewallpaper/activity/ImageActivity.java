/*
 * Shows a saved image full screen and lets the user make it the system wallpaper. onCreate reads
 * the VideoBean passed under "wallpaperBean", decodes its file path into a Bitmap once and
 * displays it. The set-wallpaper button hands that same Bitmap to WallpaperManager, and the back
 * button closes the screen. The banner container for the base class is looked up lazily from the
 * layout.
 */
package com.tallavel.livewallpaper.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysano.common.base.BaseActivity;
import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.dao.VideoBean;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageActivity extends BaseActivity {
    private FrameLayout bannerViewContainer;
    private VideoBean bean;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests a window feature, so it must run before super.onCreate and setContentView add
        // content.
        hideStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        Button image_back = findViewById(R.id.image_back);
        ImageView image_img = findViewById(R.id.image_imageView);

        Button image_setWallpaper = findViewById(R.id.Image_setWallpaper);
        bean = getIntent().getParcelableExtra("wallpaperBean");
        // decodeFile returns null when the file is missing or cannot be decoded; that null is kept
        // and handled only when the button is pressed.
        final Bitmap bitmap = BitmapFactory.decodeFile(bean.getFile_path());
        image_img.setImageBitmap(bitmap);
        // Stored so the click listener below can reach the activity as a Context.
        context = this;
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        image_setWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperManager manager = WallpaperManager.getInstance(context);
                try {
                    // The screen closes only on success. On IOException it stays open with an
                    // error toast, also when the file was missing or undecodable.
                    if (bitmap == null) {
                        throw new FileNotFoundException(bean.getFile_path());
                    }
                    // setBitmap throws IOException on failure, which the catch below turns into
                    // the failure toast.
                    manager.setBitmap(bitmap);
                    // finish only schedules the close, so the toast shown right after it still
                    // appears.
                    finish();
                    Toast.makeText(context, "更改壁纸成功", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up on the first call and cached; if the layout has no main_banner view it stays
        // null and is looked up again on the next call.
        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.main_banner);
        }

        return bannerViewContainer;
    }

    /**
     * 隐藏状态栏
     */
    private void hideStatusBar() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Below API 21 only the title bar is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_color));//设置状态栏背景色
            window.setNavigationBarColor(getResources().getColor(R.color.main_color));//设置导航背景色
        }
    }
}
