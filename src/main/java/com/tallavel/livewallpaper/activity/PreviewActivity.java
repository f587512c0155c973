/*
 * Shows one wallpaper item passed in the intent: a large image and, for video items, a preview
 * streamed into a SurfaceView, plus a download button whose label follows the item's state.
 * Playback needs two things: the surface must exist, and the user must be allowed to stream,
 * either on Wi-Fi or after confirming on another network. isReady checks both flags and posts
 * message 1 to mHandler. Aria reports download progress through taskRunning and taskComplete, and
 * a service receives the item with its path. A local database of downloaded items decides whether
 * the button starts disabled.
 */
package com.tallavel.livewallpaper.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.base.MyActivity;
import com.tallavel.livewallpaper.base.MyApplication;
import com.tallavel.livewallpaper.dao.DaoMaster;
import com.tallavel.livewallpaper.dao.DaoSession;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.dao.VideoBeanDao;
import com.tallavel.livewallpaper.entity.GitVideoEntity;
import com.tallavel.livewallpaper.retrofit.AriaDownloadUtils;
import com.tallavel.livewallpaper.service.DownloadIntentService;
import com.tallavel.livewallpaper.unit.NetStatusUtils;
import com.tallavel.livewallpaper.unit.PicassoUtils;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.List;

public class PreviewActivity extends MyActivity implements MyApplication.IActivity, SurfaceHolder.Callback {
    /**
     * Path returned for the latest download started here. It is static, so every instance of this
     * screen shares it.
     */
    private static String path;
    private static final String TAG = "PreviewActivity";
    /**
     * 当前界面播放视频详情的实体类
     */
    private GitVideoEntity.CategaryBean.ContentBean bean;
    /**
     * Intent extra key under which the caller passes the item as a Parcelable. initData reads it.
     */
    public static final String NETBEAN = "netContent";
    private Button downloadButton;
    private VideoBeanDao beanDao;
    @BindView(R.id.preview_imageView)
    ImageView imageView;
    private List<VideoBean> list;
    private FrameLayout main_banner;
    private MaterialDialog netDialog;
    @Override
    protected void showInterstitialAd() {
        super.showInterstitialAd();
    }
    @Override
    protected ViewGroup getBannerViewContainer() {
        if (main_banner == null) {
            main_banner = findViewById(R.id.main_banner);
        }
        return main_banner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because window features must be requested before content is
        // set.
        this.hideStatusBar();//进入全屏模式，隐藏状态栏
        super.onCreate(savedInstanceState);
        downloadButton = findViewById(R.id.preview_download_button);
        TextView titleTV = findViewById(R.id.toolbar_tuijian_preview_title);
        titleTV.setText(R.string.tuijian_preview);
        // This loading dialog is dismissed for image items below, in onPrepared once the video
        // starts, or when the user declines to play on a mobile network.
        dialog = new SpotsDialog(this);
        dialog.show();
        // Aria runs one download at a time, so while another item downloads, taskRunning sees that
        // other task's key. register lets Aria deliver the @Download callbacks to this activity.
        Aria.get(this)
                .getDownloadConfig()
                .setMaxTaskNum(1);
        Aria.download(this)
                .register();  // 注册 Aria
        //图片控件不存在时给surfaceView设置默认背景
        if(imageView==null){
            surfaceView.setBackground(getResources().getDrawable(R.drawable.bg));
        }
        // bean is only assigned in initData and is read here, so the base onCreate must already
        // have run initData. The big image is bound for every item type.
        PicassoUtils.getInstance(this).bindBigImage(bean.getHimageUrl(), imageView);
        // Image items never stream. The loading dialog closes at once and the button reflects
        // isdownload. allowplay stays false, so isReady never posts message 1 for them.
        if (bean.isHasImage()) {
            dialog.dismiss();
            if (isdownload) {
                downloadButton.setText(getString(R.string.preview_isdownload));
                downloadButton.setEnabled(false);// 设置按钮呈不可以点击的状态
            } else {
                downloadButton.setText(getString(R.string.preview_download));
                downloadButton.setEnabled(true);
            }
        } else {
            // 如果网络为WiFi并已联网
            if (NetStatusUtils.isWifi(this)) {
                allowplay = true;
                isReady();
            } else {
                // 如果网络处于非WiFi等情况
                // 加载的化显示是否加载对话框
                netDialog = new MaterialDialog.Builder(this)
                        // 确定按钮监听
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                allowplay = true;
                                isReady();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Message 2 closes the loading dialog and refreshes the
                                // download button.
                                mHandler.sendEmptyMessage(2);    /// 取消按钮监听
                            }
                        })
                        .content(getString(R.string.preview_net_hint))
                        .positiveText(R.string.preview_net_play)
                        .negativeText(R.string.preview_net_stop).build();
                netDialog.show();
                netDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mHandler.sendEmptyMessage(2);   //包含“后退”按钮监听
                    }
                });
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * 停止视频播放并释放播放器
     */
    @Override
    protected void onPause() {
        // If the surface is created again afterwards, surfaceCreated calls isReady, which builds a
        // new player through message 1 while allowplay is true.
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * 点击Button按钮触发事件进行下载操作
     */
    @OnClick(R.id.preview_download_button)
    void download() {
        Log.e("SBI-->", bean.getFileUrl());
        // The file extension follows the item type: .jpg for image items, .mp4 otherwise. The path
        // AriaDownloadUtils returns is kept in path and sent, together with the item, to
        // DownloadIntentService.
        if (bean.isHasImage()) {
            path =
                    AriaDownloadUtils.getInstance().DownloadFile(this, bean.getFileUrl(), bean.getName(), ".jpg");
        } else {
            path =
                    AriaDownloadUtils.getInstance().DownloadFile(this, bean.getFileUrl(), bean.getName(), ".mp4");
        }
        Intent intent=new Intent(this,DownloadIntentService.class);
        intent.putExtra("service_intent_bean",bean);
        intent.putExtra("service_intent_string",path);
        startService(intent);
    }

    @Download.onTaskRunning
    void taskRunning(DownloadTask task) {
        Log.e("isRunning--->", task.isRunning() + "--->" + task.getKey() + "--->" + bean.getFileUrl() + "--->" + task.getPercent());
        // Only the task whose key equals this item's file URL reports a percentage. Any other
        // running task disables the button and shows the "other" label. Aria's last progress tick
        // can come after taskComplete while isRunning() is still true; the task state is complete then.
        if (task.getState() == IEntity.STATE_RUNNING) {
            if (task.getKey().equals(bean.getFileUrl())) {
                int percent = task.getPercent();
                // what stays 0 because handler reads only arg1, the percent.
                Message message = new Message();
                message.arg1 = percent;
                handler.sendMessage(message);
            } else {
                downloadButton.setText(getString(R.string.preview_download_other));
            }
            downloadButton.setEnabled(false);
        }
    }

    /**
     * Shows progress from taskRunning in the button label. For example, arg1 = 42 gives the
     * download text followed by " 42%". Built without a Looper argument, it uses the looper of the
     * thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //在这里添加UI改动代码
            downloadButton.setText(getResources().getString(R.string.preview_download) + " " + msg.arg1 + "%");
            super.handleMessage(msg);
        }
    };

    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        // Only completion of this item's own task changes the button.
        if (task.getKey().equals(bean.getFileUrl())) {
            handler.removeCallbacksAndMessages(null);// 丢掉还没显示的进度，免得盖住“已下载”
            downloadButton.setText(getString(R.string.preview_isdownload));
            downloadButton.setEnabled(false);// 设置按钮呈不可以点击的状态
        }
        Log.e("onTaskCompleteBean-->", "" + getIntent().getIntExtra("postion", 0));
    }


    @OnClick(R.id.toolbar_back)
    void back() {
        finish();
    }
    /**
     * 对状态栏的设置，隐藏状态栏
     */
    private void hideStatusBar() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 根据上面的设置是否对状态栏单独设置颜色
            window.setStatusBarColor(getResources().getColor(R.color.main_color));
            //设置导航栏颜色
            window.setNavigationBarColor(getResources().getColor(R.color.main_color));
        }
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
        return R.layout.activity_preview;
    }
    /**
     * 视频预览的画面
     */
    @BindView(R.id.preview_videoview)
    SurfaceView surfaceView;

    /**
     * Every message first resets the button from isdownload. Message 1 then starts playback and
     * fades the cover image from opaque to transparent over 500 ms; message 2 closes the loading
     * dialog. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (isdownload) {
                downloadButton.setText(getString(R.string.preview_isdownload));
                downloadButton.setEnabled(false);// 设置按钮呈不可以点击的状态
            } else {
                downloadButton.setText(getString(R.string.preview_download));
                downloadButton.setEnabled(true);
            }
            switch (message.what) {
                case 1:
                    Log.e(TAG, "handleMessage: 1");
                    play();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);
                    animator.setDuration(500);
                    animator.start();
                    break;
                case 2:
                    dialog.dismiss();
                    break;
            }
            return false;
        }
    });
    private MediaPlayer mediaPlayer = null;
    /**
     * 默认没有网络不让加载，当isok为true ,并且allowplay为true时才能触发Handle调用play()
     */
    private boolean allowplay = false;
    private boolean isok = false;
    /**
     * True once the database holds a record for this item whose file still exists. Only isDowon
     * sets it.
     */
    private boolean isdownload = false;

    @Override
    public void initData() {
        //拿到当前点击的Item所属实体类
        Intent intent = getIntent();
        // 设置surfaceView不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 设置surface回调，声明自己是surface的回调
        surfaceView.getHolder().addCallback(this);
        // Read without a null check, and onCreate and the download callbacks use it directly.
        bean = intent.getParcelableExtra(NETBEAN);
        // 初始化数据库
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster
                .DevOpenHelper(this, "videobean.db", null);
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();
        //创建数据库操作者
        DaoMaster daoMaster = new DaoMaster(db);
        //创建数据库管理者
        DaoSession daoSession = daoMaster.newSession();
        //创建表操作者
        beanDao = daoSession.getVideoBeanDao();
        Log.e("onTaskCompleteBean-->", bean.getFileUrl() + "-->");
        //从数据库中查询相关数据来判断当前PreView页面内容是否已经下载了
        isDowon();
    }

    /**
     * Finds records whose Key matches the item's file URL through a LIKE condition, and checks
     * only the first one. If its file is still on disk, the item counts as downloaded. If not,
     * that stale record is deleted and isdownload stays false. With no match, nothing changes.
     */
    private void isDowon() {
        list = beanDao.queryBuilder().where(VideoBeanDao.Properties.Key.like(bean.getFileUrl())).build().list();
        if (list.size() > 0) {
            File file = new File(list.get(0).getFile_path());
            if (file.exists()) {
                isdownload = true;
            }else {
                beanDao.deleteByKey(list.get(0).getId());
            }
        }
    }

    /**
     * Created and shown in onCreate, and dismissed again in onDestroy.
     */
    private AlertDialog dialog = null;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        //当surfaceView进入窗口时，设置isok为true，并且调用isReady
        isok = true;
        isReady();
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
    /**
     * Called both from surfaceCreated and from the paths that set allowplay, so whichever comes
     * last posts message 1. Example: if the surface exists while the mobile data dialog is open,
     * nothing plays until the user confirms. That sets allowplay, and this call then posts the
     * message.
     */
    private void isReady() {
        if (isok && allowplay) {
            mHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Builds a new player for the preview URL and draws it on the surface. prepareAsync returns at
     * once; the prepared listener starts playback and closes the loading dialog when preparation
     * finishes.
     */
    private void play() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//获取音频流
            mediaPlayer.setDataSource(bean.getPreviewUrl());
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any failure here, such as a bad URL or an IO error, is printed. Nothing starts and
            // the loading dialog closes.
            e.printStackTrace();
            dialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        // Clears this instance's item and button, and the static path so a later preview does not
        // see it.
        dialog.dismiss();
        // Closes the database connection opened in initData.
        beanDao.getDatabase().close();
        if (bean != null) {
            bean = null;
        }
        if (downloadButton != null) {
            downloadButton = null;
        }
        if (path != null) {
            path = null;
        }
        super.onDestroy();
    }
}
