/*
 * Detects whether a QQ or TIM client is installed and opens a chat with the service number through
 * QQ's mqqwpa URL scheme.
 */
package com.tallavel.livewallpaper.settingcommon.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 打开 QQ 与客服聊天
 */
public class JumpContactOperation {

    //客服QQ号
    private static final String SERVICE_QQ = "100000000";

    private Activity activity;

    public JumpContactOperation(Activity activity) {
        this.activity = activity;
    }

    /**
     * 是否安装了 QQ 或 TIM
     */
    public static boolean installQQ(Context context) {
        PackageManager pm = context.getPackageManager();
        return isInstalled(pm, "com.tencent.mobileqq") || isInstalled(pm, "com.tencent.tim");
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * mapped to false.
     */
    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * If no installed app handles this scheme, startActivity throws ActivityNotFoundException;
     * installQQ can be checked first.
     */
    public void jumpQQ() {
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + SERVICE_QQ;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
