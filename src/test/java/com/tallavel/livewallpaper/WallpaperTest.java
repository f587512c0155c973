/*
 * Runs three parts of the app under Robolectric and checks what they leave behind: the image
 * screen puts a decoded file into the shadow WallpaperManager, the video screen plays one
 * registered clip and flips its volume, and the live wallpaper engine plays the same clip. Every
 * video case goes through openVideo, which registers the clip with ShadowMediaPlayer, builds the
 * activity and stores its controller for later pause and resume. playingVolume reads the private
 * mediaPlayer field of an activity or engine by reflection.
 */
package com.tallavel.livewallpaper;

import static android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;

import com.tallavel.livewallpaper.activity.ImageActivity;
import com.tallavel.livewallpaper.activity.WallPaperActivity;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.dialog.CustomDialog;
import com.tallavel.livewallpaper.wallpaper.VideoWallPaper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** ImageActivity, WallPaperActivity and the live wallpaper VideoWallPaper. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ShadowMediaPlayer serves this clip from the info registered in openVideo, matched by this
     * path.
     */
    private final DataSource video = DataSource.toDataSource(app.getFilesDir() + "/v.mp4");
    /**
     * Set by each openVideo call, so after a second call it drives only the newer activity.
     */
    private ActivityController<WallPaperActivity> controller;

    /**
     * Both activities read a VideoBean from the extra wallpaperBean; only the path, the third
     * constructor argument, differs between calls.
     */
    private Intent intent(Class<?> screen, String path) {
        return new Intent(app, screen).putExtra("wallpaperBean", new VideoBean(1L, "", path, "x", "", "", false));
    }

    private WallPaperActivity openVideo() {
        // A duration of 5000 ms and no preparation delay, so preparing completes at once.
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(5000, 0));
        controller = Robolectric.buildActivity(WallPaperActivity.class,
                intent(WallPaperActivity.class, app.getFilesDir() + "/v.mp4")).setup();
        WallPaperActivity activity = controller.get();
        // The surface callback is invoked by hand with the video view's holder, so the activity
        // has its holder before any assertion reads its player.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.wallpaper_videoview)).getHolder());
        return activity;
    }

    /** The volume of the owner's player, which must be playing the video; -1 while paused. */
    private float playingVolume(Object owner) {
        MediaPlayer player = ReflectionHelpers.getField(owner, "mediaPlayer");
        // Fails if the field holds a player loaded from anything but the registered clip, so a
        // volume is never read from the wrong player.
        assertEquals(video, shadowOf(player).getDataSource());
        return player.isPlaying() ? shadowOf(player).getLeftVolume() : -1;
    }

    @Test
    public void imageActivitySetsTheFileAsSystemWallpaper() throws Exception {
        // Resolved against the working directory, inside the folder the static file server serves.
        String jpg = new File("stubs/server/files/sea.jpg").getAbsolutePath();
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent(ImageActivity.class, jpg)).setup().get();
        activity.findViewById(R.id.Image_setWallpaper).performClick();
        // sameAs compares the pixels of the same file with the bitmap recorded for the system
        // flag, so a scaled or re-encoded image would fail.
        assertTrue(BitmapFactory.decodeFile(jpg).sameAs(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertTrue(activity.isFinishing());

        ShadowBitmapFactory.setAllowInvalidImageData(false);// a missing file decodes to null, as on a device
        ImageActivity missing = Robolectric.buildActivity(ImageActivity.class, intent(ImageActivity.class, "/gone.jpg")).setup().get();
        missing.findViewById(R.id.Image_setWallpaper).performClick();
        // A path that decodes to null must show the activity's failure toast and leave the screen
        // open.
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        assertFalse(missing.isFinishing());
    }

    @Test
    public void wallPaperActivityPlaysTheFileAndTogglesSound() {
        WallPaperActivity activity = openVideo();
        assertTrue(playingVolume(activity) >= 0);
        activity.findViewById(R.id.wallpaper_sound).performClick();
        assertEquals(0f, playingVolume(activity), 0);
        assertEquals(app.getString(R.string.wallpaper_sound_off), ShadowToast.getTextOfLatestToast());
        // Runs what the first toggle posted to the main looper before the second click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.wallpaper_sound).performClick();
        assertEquals(1f, playingVolume(activity), 0);
        assertEquals(app.getString(R.string.wallpaper_sound_on), ShadowToast.getTextOfLatestToast());

        // paused and resumed with the surface kept: the preview plays again and sound still toggles
        shadowOf(ReflectionHelpers.<MediaPlayer>getField(activity, "mediaPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // EMULATE makes the shadow player act like a device player on calls made in a wrong state;
        // the sound was on before the pause, so one click after resume must give 0.
        controller.pause().resume();
        activity.findViewById(R.id.wallpaper_sound).performClick();
        assertEquals(0f, playingVolume(activity), 0);
        controller.pause();
    }

    @Test
    public void firstSetAsksAboutSoundThenTheEnginePlaysTheKeptFile() {
        WallPaperActivity activity = openVideo();
        // The first tap shows a CustomDialog, and only confirming it with btn_iknow starts the
        // chooser naming VideoWallPaper.
        activity.findViewById(R.id.wallpaper_setting_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_iknow).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, VideoWallPaper.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // A fresh activity: the second tap shows no new dialog, since the latest is still the
        // first one, and goes straight to the chooser, so the answer outlives the first activity.
        WallPaperActivity again = openVideo();
        again.findViewById(R.id.wallpaper_setting_button).performClick();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(again).getNextStartedActivity().getAction());

        // The engine gets onCreate, surface creation and visibility in the order the system calls
        // them; the fake holder supplies a surface holder without a window.
        WallpaperService.Engine engine = Robolectric.buildService(VideoWallPaper.class).create().get().onCreateEngine();
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        assertEquals(1f, playingVolume(engine), 0);
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(engine, "mediaPlayer").isLooping());
        // setVoiceSilence takes only a context, and the engine's volume reads 0 only after the
        // main looper is idled.
        VideoWallPaper.setVoiceSilence(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, playingVolume(engine), 0);
        engine.onVisibilityChanged(false);
        // Hidden, the engine pauses its player, which playingVolume reports as -1.
        assertEquals(-1f, playingVolume(engine), 0);
    }
}
