/*
 * Previews a VideoBean's video full-screen in a SurfaceView, lets the user mute or unmute it, and
 * applies it as the wallpaper through VideoWallPaper. initData pulls the bean from the launching
 * intent. surfaceCreated starts a fresh MediaPlayer, onPause releases it, and onResume starts it
 * again when the surface survived the pause; hasSurface together with a null mediaPlayer marks
 * that case. The settings button applies the wallpaper at once if the "prompt" preferences hold
 * neverPrompt, and otherwise first shows a dialog whose button stores that flag. Applying the
 * wallpaper finishes the activity.
 */
package com.tallavel.livewallpaper.activity;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.base.MyActivity;
import com.tallavel.livewallpaper.base.MyApplication;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.dialog.CustomDialog;
import com.tallavel.livewallpaper.wallpaper.VideoWallPaper;

import java.util.Random;

public class WallPaperActivity extends MyActivity implements MyApplication.IActivity, SurfaceHolder.Callback {

    @BindView(R.id.wallpaper_videoview)
    SurfaceView surfaceView;

    @BindView(R.id.wallpaper_sound)
    Button soundButton;
    /**
     * Looked up by id in onCreate rather than bound, so it is null until onCreate runs.
     */
    private Button wallpaper_setting_button;

    /**
     * Intent extra key that initData reads; the launcher must put a parcelable VideoBean under it,
     * because bean is used without a null check.
     */
    public static final String WALLPAPERBEAN = "wallpaperBean";
    private LinearLayout main_banner;

    /**
     * Holds the preview player between play() and onPause; null means no player exists.
     */
    private MediaPlayer mediaPlayer = null;
    private VideoBean bean;

    private VideoWallPaper mVideoWallpaper = new VideoWallPaper();

    /**
     * Toggle state for sound(); it starts true to match the setVoiceNormal call in onCreate.
     */
    private boolean isSound = true;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature throws once content has been added to the window, so the window is set up
        // before super.onCreate.
        hideStatusBar();
        super.onCreate(savedInstanceState);

        wallpaper_setting_button = findViewById(R.id.wallpaper_setting_button);
        TextView title = findViewById(R.id.toolbar_wode_setwall_title);
        title.setText(R.string.tuijian_preview);

        //声音默认打开
        VideoWallPaper.setVoiceNormal(this);
        // The buffer type only matters on old platform versions; newer ones set it automatically
        // and ignore this call.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // From here on, the surface callbacks below drive playback start and the hasSurface flag.
        surfaceView.getHolder().addCallback(this);

        wallpaper_setting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences wallpaper = getSharedPreferences("prompt",
                        MODE_PRIVATE);
                // The flag defaults to false, so the first press shows the dialog, and later
                // presses skip it once the user has confirmed.
                boolean neverPrompt = wallpaper.getBoolean("neverPrompt", false);
                if (neverPrompt) {
                    setDefineWallPaper();
                } else {
                    // The wallpaper is applied only from btn_iknow's handler below, not by showing
                    // the dialog.
                    final CustomDialog dialog = new CustomDialog(WallPaperActivity.this, R.style.customDialog, R.layout.sound_dialog);
                    dialog.show();
                    final Button btn_iknow = dialog.findViewById(R.id.btn_iknow);
                    btn_iknow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences preferences = WallPaperActivity.this.getSharedPreferences("prompt",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("neverPrompt", true);
                            // commit writes synchronously, so the flag is stored before
                            // setDefineWallPaper finishes the activity.
                            editor.commit();
                            dialog.dismiss();
                            setDefineWallPaper();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached for later calls.
        if (main_banner == null) {
            main_banner = findViewById(R.id.main_banner);
        }
        return main_banner;
    }

    /**
     * Hands the bean's video path and this activity to VideoWallPaper, then closes the preview;
     * bean must already have been set by initData.
     */
    public void setDefineWallPaper() {
        // 设置视频壁纸
        mVideoWallpaper.setToWallPaper(this, bean.getFile_path(), this);
        Log.i("aaa", "path:-------" + bean.getFile_path());
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nextInt(5) gives 0 to 4 and only 0 and 1 pass the test, so about 2 in 5 resumes schedule
        // the interstitial two seconds later.
        Random random = new Random(System.currentTimeMillis());
        int mRemainCount = random.nextInt(5);
        if (mRemainCount <= 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, 2000);
        }
        // A pause released the player; a kept surface gets no new surfaceCreated, so play again here.
        if (hasSurface && mediaPlayer == null) {
            play();
        }
    }

    /**
     * 释放视频资源
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The player is released on every pause. play() builds a fresh one each time the surface
        // is created, or on resume while the surface is kept.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setToolbarStyle(Toolbar toolbar, Button back, TextView title, Button next) {

    }

    @Override
    public String setTitle() {
        return null;
    }

    @Override
    public int initView() {
        return R.layout.activity_wall_paper;
    }

    @Override
    public void initData() {
        bean = getIntent().getParcelableExtra(WALLPAPERBEAN);
    }

    @OnClick(R.id.toolbar_wode_back)
    void back() {
        this.finish();
    }

    @OnClick(R.id.wallpaper_sound)
    void sound() {
        // Each branch changes the volume through VideoWallPaper and this player's own volume,
        // swaps the button icon and flips isSound, so the next press takes the other branch.
        if (isSound) {
            //总声音减到0
            VideoWallPaper.setVoiceSilence(this);
            toast(R.string.wallpaper_sound_off, false);

            // Player volumes run from 0 to 1 per channel; 0, 0 mutes this player only.
            mediaPlayer.setVolume(0, 0);
            soundButton.setBackgroundResource(R.drawable.sound_1);
            isSound = false;
        } else {
            //总声音重置
            VideoWallPaper.setVoiceNormal(this);
            toast(R.string.wallpaper_sound_on, false);

            mediaPlayer.setVolume(1, 1);
            soundButton.setBackgroundResource(R.drawable.sound_3);
            isSound = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Set before play() so that a later onResume knows the surface is still there.
        hasSurface = true;
        play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the flag is cleared here; the player itself is released in onPause.
        hasSurface = false;
    }

    /**
     * 开启视频播放
     */
    private void play() {

        try {
            // A new player is built on every call, so the previous one must already be gone, which
            // onPause and the null check in onResume ensure.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setDataSource(bean.getFile_path());
            // Needs a live surface, which is why play() is called only from surfaceCreated or from
            // onResume while hasSurface is true.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            // prepare() is synchronous, so the main thread waits until the file is opened; a bad
            // path or unreadable file lands in the catch, which only prints the stack trace.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏status
     */
    private void hideStatusBar() {
        // 隐藏掉标题
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // setStatusBarColor and setNavigationBarColor exist from API 21, so older versions only
        // lose the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Bar colours are drawn only when the translucent flags are cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, as done below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // Lays the content out behind the status and navigation bars while the bars stay
            // visible and are tinted with main_color.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_color));
            window.setNavigationBarColor(getResources().getColor(R.color.main_color));
        }
    }
}
