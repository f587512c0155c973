/*
 * Shows short or long toasts from a string resource or literal text, always built on
 * MyApplication.getContext rather than on a caller's activity.
 */
package com.tallavel.livewallpaper.unit;

import android.widget.Toast;

import com.tallavel.livewallpaper.base.MyApplication;

/**
 * 用全局Context弹出Toast，界面关闭后也能显示
 */
public class ToastUitl {

    public static void showShort(int resId) {
        Toast.makeText(MyApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String message) {
        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Toast.makeText(MyApplication.getContext(), resId, Toast.LENGTH_LONG).show();
    }
}
