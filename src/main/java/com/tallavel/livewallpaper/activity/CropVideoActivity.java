/*
 * Lets the user trim a video passed in as a BitmapEntity, then records the trimmed clip in the
 * videobean.db database. initData opens the database and sets beanDao. onCreate wires up the
 * trimmer, whose callbacks drive the flow: onTrimStarted shows a progress dialog, getResult
 * inserts a VideoBean row and waits three seconds, and each outcome posts a code to mHandler,
 * which closes the dialog, shows a toast and finishes the activity. The toolbar's finish text
 * starts the save, and its back button leaves without saving.
 */
package com.tallavel.livewallpaper.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.base.MyActivity;
import com.tallavel.livewallpaper.base.MyApplication;
import com.tallavel.livewallpaper.dao.DaoMaster;
import com.tallavel.livewallpaper.dao.DaoSession;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.dao.VideoBeanDao;
import com.tallavel.livewallpaper.entity.BitmapEntity;
import com.tallavel.livewallpaper.retrofit.AriaDownloadUtils;
import com.tallavel.livewallpaper.unit.TimeChange;

import dmax.dialog.SpotsDialog;

import java.util.Random;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import org.greenrobot.greendao.query.QueryBuilder;

public class CropVideoActivity extends MyActivity implements MyApplication.IActivity {
    /**
     * Intent extra key under which the caller must put the BitmapEntity to trim; onCreate reads it
     * and uses it without a null check.
     */
    public final static String CROP_VEDIO_ENTITY = "cropVedioPath";
    public final static String TAG = "CropVideoActivity";
    @BindView(R.id.crop_timeLine)
    K4LVideoTrimmer videoTrimmer;

    /**
     * Shared by both branches of getResult, which set it just before the insert that reads it.
     */
    private String newSize;
    /**
     * Set only in initData and read in getResult, so initData must have run before a trim
     * completes.
     */
    private VideoBeanDao beanDao;
    /**
     * Holds the last name lookup from getResult; it only decides whether the plain name is already
     * taken.
     */
    private QueryBuilder<VideoBean> where;
    private AlertDialog dialog = null;
    @BindView(R.id.crop_banner)
    ViewGroup banner;
    /**
     * Bound to the thread that creates the activity, so trim callbacks post codes here to touch
     * the dialog and toasts: 1 is success, 2 cancel, 3 error.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog.dismiss();
                    toast(R.string.main_crop_hint, true);
                    break;
                // Cancel shows no toast but still falls through to finish below.
                case 2:
                    break;
                case 3:
                    dialog.dismiss();
                    toast(R.string.main_crop_error, true);
                    break;
            }
            // Every code, including any not listed, finishes the activity; returning false also
            // lets the Handler's own handleMessage run.
            finish();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called first because it requests a window feature, which Android allows only before any
        // content is added to the window.
        hideStatusBar();
        super.onCreate(savedInstanceState);
        TextView toolbar_me_editwall_title = findViewById(R.id.toolbar_me_editwall_title);
        Button toolbar_me_editwall_back = findViewById(R.id.toolbar_me_editwall_back);
        TextView tv_me_editwall_finish = findViewById(R.id.tv_me_editwall_finish);
        toolbar_me_editwall_title.setText(R.string.me_toobar_title_editwallpaper);
        toolbar_me_editwall_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        dialog = new SpotsDialog(this);
        videoTrimmer.setUpListeners();
        videoTrimmer.setUpMargins();
        BitmapEntity entity = intent.getParcelableExtra(CROP_VEDIO_ENTITY);
        if (videoTrimmer != null) {
            videoTrimmer.setVideoURI(Uri.parse(entity.getUri()));
            // Trimmed files are written under this shared directory; getResult records the actual
            // path from the uri it receives.
            videoTrimmer.setDestinationPath(AriaDownloadUtils.RESUFT_VEDIO_PATH);
            int MAX_DURATION = 60;
            videoTrimmer.setMaxDuration(MAX_DURATION);
            //视频裁剪回调
            videoTrimmer.setOnTrimVideoListener(new OnTrimVideoListener() {
                @Override
                public void onTrimStarted() {
                    dialog.show();
                }

                @Override
                public void getResult(final Uri uri) {
                    where = beanDao.queryBuilder().where(VideoBeanDao.Properties.Name.eq(entity.getName()));
                    if (where.list().size() == 0) {
                        float leftValue = videoTrimmer.leftValue;
                        float rightValue = videoTrimmer.rightValue;
                        // Handles 100 apart give exactly 10, meaning nothing was cut; with the
                        // handles at 20 and 77, (77 - 20) / 100 * 10 = 5.7, and abs keeps the
                        // result positive if the values arrive reversed.
                        float keptTenths = Math.abs((rightValue - leftValue) / 100f * 10);
                        // Only an exact 10 counts as untrimmed; any other float, even one slightly
                        // off, takes the two-size form.
                        if (keptTenths != 10f) {
                            // The cast applies to the trimmed size, so 5.7 keeps 57/100 of the
                            // size: 1000 bytes becomes 570. newSize is stored as "original,trimmed".
                            String trimmedSize = TimeChange.bytes2kb((long) (keptTenths * entity.getSize() / 10L));
                            String originalSize = TimeChange.bytes2kb(entity.getSize());
                            newSize = originalSize + "," + trimmedSize;
                        } else {
                            newSize = TimeChange.bytes2kb(entity.getSize());
                        }
                        // Stores the thumbnail uri, the trimmed file's path, the name and the size
                        // text; the empty string and false fill the remaining columns.
                        beanDao.insert(new VideoBean(null, entity.getUri_thumb(), uri.getPath(), entity.getName(), newSize, "", false));
                        // getResult may run off the main thread, so the toast is posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast(R.string.main_crop_hint, true);
                            }
                        });
                    } else {
                        // nextInt(9) yields 0 to 8, appended as a single digit, so a repeat of
                        // "clip" is saved as, say, "clip4".
                        int nameSuffix = new Random().nextInt(9);
                        float leftValue = videoTrimmer.leftValue;
                        float rightValue = videoTrimmer.rightValue;
                        float keptTenths = Math.abs((rightValue - leftValue) / 100f * 10);
                        if (keptTenths != 10) {
                            String trimmedSize = TimeChange.bytes2kb((long) (keptTenths * entity.getSize() / 10L));
                            String originalSize = TimeChange.bytes2kb(entity.getSize());
                            newSize = originalSize + "," + trimmedSize;
                        } else {
                            newSize = TimeChange.bytes2kb(entity.getSize());
                        }
                        beanDao.insert(new VideoBean(null, entity.getUri_thumb(), uri.getPath(), entity.getName() + nameSuffix, newSize, "", false));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast(R.string.main_crop_hint, true);
                            }
                        });
                    }
                    // Blocks this callback's thread for three seconds before posting success, so
                    // the progress dialog stays up that long after the row is saved.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Code 1 dismisses the dialog, shows the hint toast a second time and finishes
                    // the activity.
                    mHandler.sendEmptyMessage(1);
                    Log.i(TAG, "getResult: " + uri);
                }

                @Override
                public void cancelAction() {
                    mHandler.sendEmptyMessage(2);
                }

                @Override
                public void onError(final String message) {
                    // The error text is dropped; only code 3 is sent, which shows a generic
                    // failure toast.
                    mHandler.sendEmptyMessage(3);
                }
            });
        } else {
            Toast.makeText(this, "cdsv", Toast.LENGTH_SHORT).show();
        }
        tv_me_editwall_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts trimming the selected range; the outcome comes back through the listener
                // set above.
                videoTrimmer.onSaveClicked();
            }
        });
    }

    //隐藏状态栏
    private void hideStatusBar() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Before API 21 only the title bar is removed, because the bar colour calls below need
        // Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lays the content out behind the status and navigation bars, while the flags below
            // have the bars drawn opaque in main_color.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_color));
            window.setNavigationBarColor(getResources().getColor(R.color.main_color));
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Returns the crop_banner view bound from the layout as the banner container.
        return banner;
    }

    @Override
    public int initView() {
        return R.layout.activity_crop_video;
    }

    @Override
    public void initData() {
        // Opens or creates videobean.db on each call and keeps only the DAO; greenDAO's
        // DevOpenHelper drops and recreates all tables when the schema version rises.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "videobean.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        beanDao = daoSession.getVideoBeanDao();
    }

    @Override
    public String setTitle() {
        // No title is supplied here; onCreate sets the toolbar title text directly.
        return null;
    }

    @Override
    public void setToolbarStyle(Toolbar mToolbar, Button mToolBarStart, TextView mTitleTv, Button mToolBarEnd) {

    }
}
