package com.tallavel.livewallpaper.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义布局的对话框
 * Shows the given layout in the given theme; callers find its views with findViewById.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
