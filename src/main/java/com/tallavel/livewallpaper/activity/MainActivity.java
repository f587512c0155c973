/*
 * Runs the main screen: a bottom navigation bar switches between five pages that are built once
 * and then hidden or shown in one container, never replaced. onCreate prepares the full-screen
 * window, drops any fragments the system restored, builds the pages, then asks for storage access
 * through PermissionsDispatcher. mContentFragment holds the visible page and is the "from" side of
 * every switch. The toolbar hides its back button and makes its right button open the settings
 * screen.
 */
package com.tallavel.livewallpaper.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.base.MyActivity;
import com.tallavel.livewallpaper.base.MyApplication;
import com.tallavel.livewallpaper.fragment.CategoryFragment;
import com.tallavel.livewallpaper.fragment.DownLoadFragment;
import com.tallavel.livewallpaper.fragment.JokeFragment;
import com.tallavel.livewallpaper.fragment.MeFragment;
import com.tallavel.livewallpaper.fragment.VipFragment;
import com.tallavel.livewallpaper.settingcommon.SettingActivity;
import com.tallavel.livewallpaper.unit.BottomNavigationViewHelper;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions//运行时权限申请注解
public class MainActivity extends MyActivity implements MyApplication.IActivity {
    private static final String TAG = "MainActivity";
    @BindView(R.id.main_banner)
    ViewGroup banner;
    private FrameLayout bannerViewContainer;
    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looks up the banner container on the first call and caches it for later calls.
        if (bannerViewContainer == null) {
            bannerViewContainer = this.findViewById(R.id.main_banner);
        }
        return bannerViewContainer;
    }


    /**
     * Taken once when the activity is constructed and used for every transaction in this class.
     */
    private FragmentManager manager = getSupportFragmentManager();
    private Fragment meFragment;   //点击我的视频
    private Fragment videoFragment; //点击分类展示
    private Fragment downloadFragment; //点击下载
    private Fragment jokeFragment;     //点击搞笑恶整
    private Fragment vipFragment;      //vip
    /**
     * A blank fragment that is never added, so the first switchContent call has something to pass
     * as from. After that it tracks the page last switched to.
     */
    private Fragment mContentFragment = new Fragment();
    @BindView(R.id.main_navigation)
    BottomNavigationView navigation;
    public static int num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because a window feature must be requested before any content
        // is set. The base class sets the layout, since navigation is already bound when initPage
        // uses it.
        this.hideStatusBar();//进入全屏模式，隐藏状态栏
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {//重建时去掉系统恢复的碎片，免得和下面新建的叠在一起
            for (Fragment fragment : manager.getFragments()) {
                manager.beginTransaction().remove(fragment).commit();
            }
        }
        initPage();
        // If both storage permissions are already granted, the dispatcher calls needPermission
        // directly. Otherwise it prompts the user, and the answer arrives through
        // onRequestPermissionsResult.
        MainActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);//启动时申请存储权限
    }
    private void hideStatusBar() {//全屏、沉浸式状态栏的实现
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);//隐藏"应用程序名+返回键"的标题栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent bars are cleared because the status and navigation bar colours set below
            // only apply when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on and translucency is off.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//内容延伸到状态栏和导航栏下方
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //根据上面的设置是否对状态栏单独设置颜色
            window.setStatusBarColor(getResources().getColor(R.color.main_color));
            //设置导航栏颜色
            window.setNavigationBarColor(getResources().getColor(R.color.main_color));
        }
    }
    /**
     * Builds every page once, so tab switches reuse the same instances and their state. It shows
     * the "me" page, attaches the tab listener, then selects the category tab. Setting the
     * selected item fires the listener, so the category page ends up visible.
     */
    private void initPage() {
        downloadFragment = new DownLoadFragment();//下载
        meFragment = new MeFragment(); //我的
        videoFragment = new CategoryFragment();//首页
        jokeFragment = new JokeFragment();//搞笑
        vipFragment = new VipFragment();
        switchContent(mContentFragment, meFragment, 0);  //当启动时为我的Fragment
        mContentFragment = meFragment;
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // A known tab hides the current page, shows or adds its own, and returns true so
                // the bar marks it selected. An unknown id returns false and leaves the selection
                // as it was.
                switch (item.getItemId()) {
                    case R.id.tab_menu_video:
                        switchContent(mContentFragment, videoFragment, 0);
                        mContentFragment = videoFragment;
                        return true;
                    case R.id.tab_menu_me:
                        switchContent(mContentFragment, meFragment, 1);
                        mContentFragment = meFragment;
                        return true;
                    case R.id.tab_menu_vip:
                        switchContent(mContentFragment, vipFragment, 2);
                        mContentFragment = vipFragment;
                        return true;
                    case R.id.tab_menu_download:
                        switchContent(mContentFragment, downloadFragment, 3);
                        mContentFragment = downloadFragment;
                        return true;
                    case R.id.tab_menu_joke:
                        switchContent(mContentFragment, jokeFragment, 4);
                        mContentFragment = jokeFragment;
                        return true;
                }
                return false;
            }
        });
        navigation.setSelectedItemId(R.id.tab_menu_video);//启动时默认选中分类页
        BottomNavigationViewHelper.disableShiftMode(navigation);//取消默认动画
    }
    @Override
    public String setTitle() {
        return getString(R.string.app_name);
    }
    @Override
    public void setToolbarStyle(Toolbar toolbar,
                                Button btn_toolbar_back,
                                TextView tv_toolbar_title,
                                Button btn_toolbar_next) {
        // The right-hand toolbar button gets its drawable and opens SettingActivity when tapped.
        btn_toolbar_next.setBackgroundResource(R.drawable.retroaction);
        btn_toolbar_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        btn_toolbar_back.setVisibility(View.INVISIBLE);//不显示返回键
    }

    @Override
    public int initView() {
        return R.layout.activity_main;
    }
    @Override
    public void initData() {
    }

    /**
     * 动态更换碎片
     *
     * @param from     某碎片
     * @param to       某碎片
     * @param position 碎片对应的标签位置
     */
    private String[] tags = {"0", "1", "2", "3", "4"};//当跳转时 Fragment复用
    /**
     * Does nothing when to is already current, so tapping the visible tab commits no transaction.
     * Otherwise it hides from, then adds to under tags[position] the first time or just shows it
     * after that. Example: the first move from "me" to VIP adds the VIP page with tag "2"; a later
     * return to "me" only shows it again. position must be 0 to 4.
     */
    public void switchContent(Fragment from, Fragment to,int position) {
        if (mContentFragment != to) {
            mContentFragment = to;
            FragmentTransaction transaction = manager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.main_fragment, to, tags[position]).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    /**
     * The body is empty, so being granted the permissions has no further effect on this screen.
     */
    @NeedsPermission(value = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    //当需要授权的时候就会弹出授权提示框
    void needPermission() {
    }
    @Override//交给生成的PermissionsDispatcher类处理授权结果
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    //当用户点击了拒绝权限时进行提示
    @OnPermissionDenied(value = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void PermissionDenied() {
        // Runs only when the user denies the storage permissions. The screen keeps working and
        // just shows a toast.
        toast(getString(R.string.main_request_permission),true);
    }
}
