/*
 * Tests of PreviewActivity against the local static file server. setUp fetches the wallpaper list
 * over HTTP and parses it with Gson, taking the first item of category 0 as the image and of
 * category 1 as the video. It also gives the video's preview URL a media info so the shadow player
 * can play it. Each test sets the network type, then opens previews through open(), which records
 * every controller in opened so that tearDown unregisters and destroys them. The download test
 * runs the started DownloadIntentService by hand, polls the button text, and then checks the file,
 * the database row and the broadcast.
 */
package com.tallavel.livewallpaper;

import android.Manifest.permission;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceView;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arialyy.aria.core.Aria;
import com.google.gson.Gson;
import com.tallavel.livewallpaper.activity.PreviewActivity;
import com.tallavel.livewallpaper.dao.DaoMaster;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.dao.VideoBeanDao;
import com.tallavel.livewallpaper.entity.GitVideoEntity;
import com.tallavel.livewallpaper.entity.GitVideoEntity.CategaryBean.ContentBean;
import com.tallavel.livewallpaper.fragment.DownLoadFragment;
import com.tallavel.livewallpaper.service.DownloadIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wallpaperserver.StaticFileServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PreviewActivity with items of the wallpaper-server stand-in: preview by network, Aria download.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private Application app;
    /**
     * Items from the served list: image is the first entry of category 0, video the first of
     * category 1.
     */
    private ContentBean video, image;
    /**
     * Controllers of every preview still open; a test that closes one early removes it first, so
     * tearDown does not close it twice.
     */
    private List<ActivityController<PreviewActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must be up before the list is fetched below.
        StaticFileServer.startDefault();
        app = RuntimeEnvironment.getApplication();
        // the loading dialog's spinner runs forever: frames come only as idle() moves the clock
        ShadowChoreographer.setPaused(true);
        // The base URL may be overridden by the wallpaper.server.url system property; the default
        // is port 8765 on the loopback address.
        URL url = new URL(System.getProperty("wallpaper.server.url", "http://127.0.0.1:8765/")
                + "example-user/LiveWallpaper/master/wallaper.json");
        GitVideoEntity entity = new Gson().fromJson(new InputStreamReader(url.openStream(), "UTF-8"), GitVideoEntity.class);
        image = entity.getCategary().get(0).getContent().get(0);
        video = entity.getCategary().get(1).getContent().get(0);
        // Duration 5000 ms and no preparation delay for the video's preview URL, so preparing it
        // completes at once in the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPreviewUrl()), new MediaInfo(5000, 0));
    }

    /**
     * Closes what the test opened, so that Aria calls none of it later: Aria unregisters a
     * destroyed activity only for the first test's application, so the test unregisters it.
     */
    @After
    public void tearDown() {
        // Undoes the 1 KB/s limit that downloadRecordsTheFile sets.
        Aria.get(app).getDownloadConfig().setMaxSpeed(0);
        for (ActivityController<PreviewActivity> controller : opened) {
            close(controller);
        }
    }

    private static void close(ActivityController<PreviewActivity> controller) {
        // Unregisters before the lifecycle runs to destroy, as the doc comment above explains.
        Aria.download(controller.get()).unRegister();
        controller.pause().stop().destroy();
    }

    /**
     * Installs a connected active network of the given ConnectivityManager type; the preview reads
     * it to decide whether to ask before playing.
     */
    private void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the preview of bean; the host then creates its surface. */
    private PreviewActivity open(ContentBean bean) {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra(PreviewActivity.NETBEAN, bean)).setup();
        opened.add(controller);
        controller.get().surfaceCreated(((SurfaceView) controller.get().findViewById(R.id.preview_videoview)).getHolder());
        // Lets the work posted by creation and by surfaceCreated run before the caller inspects
        // the screen.
        idle();
        return controller.get();
    }

    /**
     * Moves the paused main-looper clock 150 ms in three 50 ms steps, running the tasks due in
     * each step. With the Choreographer paused, this clock is also what drives frames.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static MediaPlayer player(PreviewActivity activity) {
        // Reads the private field "mediaPlayer"; null means no player was created.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private static Button button(PreviewActivity activity) {
        return activity.findViewById(R.id.preview_download_button);
    }

    private VideoBeanDao dao() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(app, "videobean.db", null).getWritableDatabase())
                .newSession().getVideoBeanDao();
    }

    @Test
    public void videoPlaysOnWifi() {
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the video starts with no dialog.
        assertTrue(player(open(video)).isPlaying());
    }

    @Test
    public void mobileNetworkAsksFirst() {
        network(ConnectivityManager.TYPE_MOBILE);
        PreviewActivity stopped = open(video);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals(null, player(stopped));
        assertTrue(button(stopped).isEnabled());
        assertFalse(((Dialog) ReflectionHelpers.getField(stopped, "dialog")).isShowing());

        // A second preview of the same video asks again; this time the dialog is accepted.
        PreviewActivity played = open(video);
        close(opened.remove(0));// the first preview closes after the second opened
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is the one of the second preview, with the mobile-data hint as its
        // text.
        assertEquals(app.getString(R.string.preview_net_hint), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(player(played).isPlaying());
    }

    @Test
    public void imageShowsDownloadButtonAtOnce() {
        network(ConnectivityManager.TYPE_MOBILE);
        // Even on mobile data the image preview asks nothing and offers the download at once.
        Button button = button(open(image));
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.preview_download), button.getText().toString());
    }

    @Test
    public void downloadRecordsTheFile() throws Exception {
        shadowOf(app).grantPermissions(permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE, permission.INTERNET);
        // StatFs queries on the download folder report 100000 total, free and available blocks.
        ShadowStatFs.registerStats(app.getExternalFilesDir("download"), 100000, 100000, 100000);
        // 1 KB/s: the 2.4 KB file takes long enough for Aria's 1 s progress timer
        Aria.get(app).getDownloadConfig().setMaxSpeed(1);
        Button button = button(open(image));
        // The tap only starts a service intent; the test builds the service from it and delivers
        // the command itself, with flags 0 and start id 1.
        button.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadIntentService.class, started).create().startCommand(0, 1);
        String done = app.getString(R.string.preview_isdownload);
        boolean progress = false;
        // Polls for up to 20 s until the button shows the done text, noting whether any
        // intermediate text ended in "%", which is the progress display.
        for (long end = System.currentTimeMillis() + 20000; !done.contentEquals(button.getText()) && System.currentTimeMillis() < end; ) {
            idle();
            progress |= button.getText().toString().endsWith("%");
            Thread.sleep(50);
        }
        assertTrue(progress);
        assertEquals(done, button.getText().toString());
        // The service intent's "service_intent_string" extra holds the local path; its length must
        // equal that of the file the server sends from stubs/server.
        String path = started.getStringExtra("service_intent_string");
        assertEquals(new File("stubs/server" + new URL(image.getFileUrl()).getPath()).length(), new File(path).length());
        // The row keyed by the item's file URL records the same path.
        assertEquals(path, dao().queryBuilder().where(VideoBeanDao.Properties.Key.eq(image.getFileUrl())).unique().getFile_path());
        assertEquals(DownLoadFragment.BROADCAST, shadowOf(app).getBroadcastIntents().get(0).getAction());

        close(opened.remove(0));
        // A fresh preview of the same image shows the done text again, so the downloaded state
        // outlives the closed activity.
        assertEquals(done, button(open(image)).getText().toString());
    }

    @Test
    public void rowWithoutFileIsDeleted() {
        // Inserts a row keyed by the image's file URL whose path "/gone.jpg" does not exist.
        dao().insert(new VideoBean(null, image.getHimageUrl(), "/gone.jpg",
                image.getName(), image.getSize(), image.getFileUrl(), true));
        Button button = button(open(image));
        // Opening the preview deletes that row and offers the download again.
        assertEquals(0, dao().queryBuilder().where(VideoBeanDao.Properties.Key.eq(image.getFileUrl())).count());
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.preview_download), button.getText().toString());
    }
}
