/*
 * Builds and shows the rating prompt. Only the positive button has effects; the negative one just
 * dismisses the dialog.
 */
package com.tallavel.livewallpaper.settingcommon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tallavel.livewallpaper.R;

public class AlertUtil {

    /**
     * 请用户给应用评分: 确定后打开应用市场的详情页, 并记下已评分,
     * 设置页的评分项和各标签页工具栏的点赞图标从此隐藏。
     *
     * @param activity
     */
    public static void showAlertDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setNegativeButton(R.string.rating_later, null)
                .setPositiveButton(R.string.rating_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market scheme opens the store page for this app's package name, and
                        // it needs an installed app that handles that scheme.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        // Each flag lives in its own preferences file under its own key. They are
                        // written only after startActivity returns normally, and apply saves them
                        // in the background.
                        activity.getSharedPreferences("commentIsInvisible", Context.MODE_PRIVATE).edit().putBoolean("isClick", true).apply();
                        activity.getSharedPreferences("commentLogoIsInvisible", Context.MODE_PRIVATE).edit().putBoolean("isClickLogo", true).apply();
                    }
                })
                .show();
    }
}
