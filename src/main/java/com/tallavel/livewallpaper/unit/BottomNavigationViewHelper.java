/*
 * Makes a bottom navigation bar show every label and stops items from sliding sideways when the
 * selection changes.
 */
package com.tallavel.livewallpaper.unit;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

public class BottomNavigationViewHelper {

    /**
     * 取消底部导航的位移动画，所有标签都显示
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
