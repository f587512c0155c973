package com.tallavel.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tallavel.livewallpaper.activity.ImageActivity;
import com.tallavel.livewallpaper.activity.WallPaperActivity;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.dialog.CustomDialog;
import com.tallavel.livewallpaper.wallpaper.VideoWallPaper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** ImageActivity, WallPaperActivity and the live wallpaper VideoWallPaper. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private Application app;
    private String video;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        video = new File(app.getFilesDir(), "v.mp4").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private Intent intent(Class<?> screen, String path, boolean image) {
        return new Intent(app, screen).putExtra("wallpaperBean", new VideoBean(1L, "", path, "x", "1.0M", "", image));
    }

    private WallPaperActivity openVideo() {
        WallPaperActivity activity = Robolectric.buildActivity(WallPaperActivity.class,
                intent(WallPaperActivity.class, video, false)).setup().get();
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.wallpaper_videoview)).getHolder());
        return activity;
    }

    @Test
    public void imageActivitySetsTheFileAsSystemWallpaper() throws Exception {
        File file = new File(app.getFilesDir(), "w.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class,
                intent(ImageActivity.class, file.getPath(), true)).setup().get();
        activity.findViewById(R.id.Image_setWallpaper).performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallPaperActivityPlaysTheFileAndTogglesSound() {
        WallPaperActivity activity = openVideo();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(video), shadowOf(player).getDataSource());

        activity.findViewById(R.id.wallpaper_sound).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(app.getString(R.string.wallpaper_sound_off), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.wallpaper_sound).performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(app.getString(R.string.wallpaper_sound_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstSetAsksAboutSoundThenTheEnginePlaysTheKeptFile() {
        WallPaperActivity activity = openVideo();
        activity.findViewById(R.id.wallpaper_setting_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_iknow).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, VideoWallPaper.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());

        WallPaperActivity again = openVideo();
        again.findViewById(R.id.wallpaper_setting_button).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(again).getNextStartedActivity().getAction());

        WallpaperService.Engine engine = Robolectric.buildService(VideoWallPaper.class).create().get().onCreateEngine();
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        assertEquals(DataSource.toDataSource(video), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying() && player.isLooping());

        VideoWallPaper.setVoiceSilence(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());
    }
}
