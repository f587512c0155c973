/*
 * Its onCreate runs before any screen or service is created. That is why the static context, the
 * settings store and the Aria downloader are ready by the time components use them.
 */
package com.tallavel.livewallpaper.base;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.tallavel.livewallpaper.settingcommon.utils.SPUtil;

/**
 * 应用入口，保存全局Context，并初始化设置存储和Aria下载器
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // DownLoadFragment reads the setting dots before SettingActivity ever opens.
        SPUtil.init(this);
        Aria.init(this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 每个界面需要实现的方法，由MyActivity在onCreate中依次调用
     */
    public interface IActivity {
        /**
         * A null return leaves the layout's title text unchanged.
         */
        String setTitle();

        void setToolbarStyle(Toolbar toolbar, Button btn_toolbar_back, TextView tv_toolbar_title, Button btn_toolbar_next);

        /**
         * Returns the layout resource id that MyActivity passes to setContentView.
         */
        int initView();

        void initData();
    }
}
