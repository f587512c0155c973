/*
 * Stores the bought plan and a membership end time in a private SharedPreferences file. setUserVip
 * turns a plan code into an end time counted from now, and getVipState compares the clock with
 * that time. The plan and the end time are written separately, so keepVipDuration alone does not
 * change membership.
 */
package com.tallavel.livewallpaper.unit;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallavel.livewallpaper.base.MyApplication;

/**
 * VIP状态：所购套餐（2 包月，3 包季，4 包年）和会员到期时间，保存在 SharedPreferences 中。
 * Only a paid answer of the Alipay service calls setUserVip; getVipState is 1 until the end time.
 */
public class VipUtils {
    public static final String SP_NAME = "vip_info";
    public static final String KEY_VIP_DURATION = "vip_duration";
    public static final String KEY_VIP_END_TIME = "vip_end_time";
    /**
     * Milliseconds in one day; the L keeps the multiplication in long arithmetic.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences getSp() {
        return MyApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    //保存所购套餐
    public static void keepVipDuration(int vipDuration) {
        getSp().edit().putInt(KEY_VIP_DURATION, vipDuration).apply();
    }

    public static int getVipDuration() {
        return getSp().getInt(KEY_VIP_DURATION, 0);
    }

    /**
     * 从现在起成为VIP：包月30天，包季90天，包年365天。An unknown plan changes nothing.
     */
    public static void setUserVip(int vipDuration) {
        int days;
        switch (vipDuration) {
            case 2:
                days = 30;
                break;
            case 3:
                days = 90;
                break;
            case 4:
                days = 365;
                break;
            default:
                return;
        }
        // Plan 3 adds 90 * 86,400,000 = 7,776,000,000 ms to the current time; buying again
        // replaces the end time and does not extend it.
        getSp().edit().putLong(KEY_VIP_END_TIME, System.currentTimeMillis() + days * ONE_DAY).apply();
    }

    //1 会员期内，0 非会员或已过期
    public static int getVipState() {
        // With no stored end time, the default 0 is always in the past, so the state is 0.
        return System.currentTimeMillis() < getSp().getLong(KEY_VIP_END_TIME, 0) ? 1 : 0;
    }
}
