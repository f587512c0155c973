package com.tallavel.livewallpaper.activity;

import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.base.MyActivity;
import com.tallavel.livewallpaper.base.MyApplication;
import com.tallavel.livewallpaper.fragment.VipFragment;

/**
 * VIP页面：由轮播图、顶部栏的VIP图标打开，显示 VipFragment 的跳转顶部栏（toptool）。
 */
public class VipActivity extends MyActivity implements MyApplication.IActivity {
    @Override
    protected ViewGroup getBannerViewContainer() {
        // 本页没有广告条
        return null;
    }

    @Override
    public String setTitle() {
        return null;
    }

    @Override
    public void setToolbarStyle(Toolbar toolbar,
                                Button btn_toolbar_back,
                                TextView tv_toolbar_title,
                                Button btn_toolbar_next) {
    }

    @Override
    public int initView() {
        return R.layout.activity_vip;
    }

    @Override
    public void initData() {
        VipFragment vipFragment = new VipFragment();
        // isPush must be set before the fragment makes its view, so toptool shows instead of toptool2.
        vipFragment.isPush = true;
        // replace rather than add: a fragment restored after re-creation (isPush false) is swapped out.
        getSupportFragmentManager().beginTransaction().replace(R.id.vip_container, vipFragment).commit();
    }
}
