/*
 * Every screen built on this class goes through one fixed onCreate sequence driven by its
 * IActivity hooks. The two toast helpers choose a long or short duration from a flag, and the
 * resource-id variant resolves the string first.
 */
package com.tallavel.livewallpaper.base;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.cysano.common.base.BaseActivity;
import com.tallavel.livewallpaper.R;

/**
 * 界面基类：设置布局、绑定控件、设置工具条，然后初始化数据
 */
public abstract class MyActivity extends BaseActivity implements MyApplication.IActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initView());
        // Binding must come after setContentView, because ButterKnife finds the annotated views in
        // the layout that has just been inflated.
        ButterKnife.bind(this);
        // Layouts without the toolbar hand null views to setToolbarStyle.
        TextView title = findViewById(R.id.toolbar_main_title);
        setToolbarStyle(findViewById(R.id.toolbar_main),
                findViewById(R.id.toolbar_main_back),
                title,
                findViewById(R.id.toolbar_main_next));
        // setTitle is called twice here, and a null result keeps whatever title text the layout
        // already holds.
        if (title != null && setTitle() != null) {
            title.setText(setTitle());
        }
        // Runs last, so the subclass sees bound views and a styled toolbar.
        initData();
    }

    public void toast(String message, boolean isLong) {
        Toast.makeText(this, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void toast(int resId, boolean isLong) {
        toast(getString(resId), isLong);
    }
}
