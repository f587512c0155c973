/*
 * Reports whether the active network is a connected WiFi link; with no active network,
 * getActiveNetworkInfo returns null and the result is false.
 */
package com.tallavel.livewallpaper.unit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetStatusUtils {

    /**
     * 当前网络是否为已连接的 WiFi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
