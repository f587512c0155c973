package com.tallavel.livewallpaper;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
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
import com.tallavel.livewallpaper.fragment.DownLoadFragment;
import com.tallavel.livewallpaper.service.DownloadIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import wallpaperserver.StaticFileServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PreviewActivity with items from the wallpaper-server stand-in: preview playback by network, and the
 * Aria download through DownloadIntentService into videobean.db.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private Application app;
    private GitVideoEntity.CategaryBean.ContentBean video;
    private GitVideoEntity.CategaryBean.ContentBean image;

    @Before
    public void setUp() throws Exception {
        StaticFileServer.startDefault();
        app = RuntimeEnvironment.getApplication();
        URL url = new URL("http://127.0.0.1:8765/example-user/LiveWallpaper/master/wallaper.json");
        GitVideoEntity entity = new Gson().fromJson(new InputStreamReader(url.openStream(), "UTF-8"), GitVideoEntity.class);
        image = entity.getCategary().get(0).getContent().get(0);
        video = entity.getCategary().get(1).getContent().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPreviewUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the preview of bean; the host then creates its surface. */
    private ActivityController<PreviewActivity> open(GitVideoEntity.CategaryBean.ContentBean bean) {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra(PreviewActivity.NETBEAN, bean)).setup();
        SurfaceView view = controller.get().findViewById(R.id.preview_videoview);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static MediaPlayer player(ActivityController<PreviewActivity> controller) {
        return ReflectionHelpers.getField(controller.get(), "mediaPlayer");
    }

    private static Button button(ActivityController<PreviewActivity> controller) {
        return controller.get().findViewById(R.id.preview_download_button);
    }

    private VideoBeanDao dao() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(app, "videobean.db", null).getWritableDatabase())
                .newSession().getVideoBeanDao();
    }

    @Test
    public void videoPlaysOnWifi() {
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(player(open(video)).isPlaying());
    }

    @Test
    public void mobileNetworkAsksFirst() {
        network(ConnectivityManager.TYPE_MOBILE);
        ActivityController<PreviewActivity> stopped = open(video);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(null, player(stopped));
        assertTrue(button(stopped).isEnabled());

        ActivityController<PreviewActivity> played = open(video);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.preview_net_hint), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(player(played).isPlaying());
    }

    @Test
    public void imageShowsDownloadButtonAtOnce() {
        network(ConnectivityManager.TYPE_MOBILE);
        Button button = button(open(image));
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.preview_download), button.getText().toString());
    }

    @Test
    public void downloadRecordsTheFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        ShadowStatFs.registerStats(app.getExternalFilesDir("download"), 100000, 100000, 100000);
        // 1 KB/s makes the 2.4 KB file take long enough for Aria's 1 s progress timer
        Aria.get(app).getDownloadConfig().setMaxSpeed(1);
        ActivityController<PreviewActivity> controller = open(image);
        Button button = button(controller);
        button.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadIntentService.class, started).create().startCommand(0, 1);
        String path = started.getStringExtra("service_intent_string");
        String done = app.getString(R.string.preview_isdownload);
        boolean progress = false;
        for (long end = System.currentTimeMillis() + 20000; !done.contentEquals(button.getText()) && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            progress |= button.getText().toString().endsWith("%");
            Thread.sleep(50);
        }
        assertTrue(progress);
        assertEquals(done, button.getText().toString());
        assertEquals(new File("stubs/server" + new URL(image.getFileUrl()).getPath()).length(), new File(path).length());
        List<VideoBean> rows = dao().queryBuilder().where(VideoBeanDao.Properties.Key.eq(image.getFileUrl())).list();
        assertEquals(path, rows.get(0).getFile_path());
        assertEquals(DownLoadFragment.BROADCAST, shadowOf(app).getBroadcastIntents().get(0).getAction());

        controller.pause().stop().destroy();
        button = button(open(image));
        assertFalse(button.isEnabled());
        assertEquals(done, button.getText().toString());
    }

    @Test
    public void rowWithoutFileIsDeleted() {
        dao().insert(new VideoBean(null, image.getHimageUrl(), "/gone/" + image.getName() + ".jpg",
                image.getName(), image.getSize(), image.getFileUrl(), true));
        Button button = button(open(image));
        assertEquals(0, dao().queryBuilder().where(VideoBeanDao.Properties.Key.eq(image.getFileUrl())).count());
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.preview_download), button.getText().toString());
    }
}
