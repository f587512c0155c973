/*
 * Static wrapper over one preferences file holding three seen flags: feedback, QQ contact and
 * survey. init must run before any getter or setter, because sp stays null until then.
 * MyApplication calls it at startup.
 */
package com.tallavel.livewallpaper.settingcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置页红点的保存: true 表示用户已经看过该项, 显示普通图标; 默认 false 显示带红点的图标。
 */
public class SPUtil {

    private static final String SP_NAME = "settingDot";
    private static final String KEY_FEEDBACK_DOT = "feedbackDot";
    private static final String KEY_QQ_CONTACT_DOT = "qqContactDot";
    private static final String KEY_SURVEY_DOT = "surveyDot";

    private static SharedPreferences sp;

    public static void init(Context context) {
        // Only the application context is used, so the static field holds no activity.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getFeedbackDot() {
        return sp.getBoolean(KEY_FEEDBACK_DOT, false);
    }

    public static void putFeedbackDot(boolean value) {
        // apply writes to disk asynchronously, but a getter called right after already sees the
        // new value.
        sp.edit().putBoolean(KEY_FEEDBACK_DOT, value).apply();
    }

    public static boolean getQqContactDot() {
        return sp.getBoolean(KEY_QQ_CONTACT_DOT, false);
    }

    public static void putQqContactDot(boolean value) {
        sp.edit().putBoolean(KEY_QQ_CONTACT_DOT, value).apply();
    }

    public static boolean getSurveyDot() {
        return sp.getBoolean(KEY_SURVEY_DOT, false);
    }

    public static void putSurveyDot(boolean value) {
        sp.edit().putBoolean(KEY_SURVEY_DOT, value).apply();
    }
}
