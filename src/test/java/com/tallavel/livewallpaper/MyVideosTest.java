package com.tallavel.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.tallavel.livewallpaper.activity.CropVideoActivity;
import com.tallavel.livewallpaper.activity.MainActivity;
import com.tallavel.livewallpaper.dao.DaoMaster;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.entity.BitmapEntity;
import com.tallavel.livewallpaper.unit.TimeChange;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    /** 4 s, 10 fps, a keyframe every 5 frames (ffmpeg testsrc). */
    private static final File CLIP = new File("src/test/resources/myvideos_clip.mp4").getAbsoluteFile();

    /** The host's media store: video rows; no thumbnails. */
    public static class Media extends ContentProvider {
        final List<Object[]> videos = new ArrayList<>();

        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; uri.getPath().endsWith("/video/media") && i < videos.size(); i++) {
                Object[] v = videos.get(i);
                cursor.newRow().add("_id", i + 1).add("_data", v[0]).add("_display_name", v[1]).add("_size", v[2]);
            }
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void myVideosTabListsMediaStoreAndTapOpensCrop() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        media.videos.add(new Object[]{CLIP.getPath(), "clip.mp4", CLIP.length()});
        media.videos.add(new Object[]{"/sdcard/DCIM/b.mp4", "b.mp4", 3L << 20});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.tab_menu_me);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.me_recycle);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("b.mp4", ((TextView) row.findViewById(R.id.item_me_videoname)).getText().toString());
        assertEquals("3.0M", ((TextView) row.findViewById(R.id.item_me_videosize)).getText().toString());

        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CropVideoActivity.class.getName(), next.getComponent().getClassName());
        BitmapEntity entity = next.getParcelableExtra(CropVideoActivity.CROP_VEDIO_ENTITY);
        assertEquals(CLIP.getPath() + "clip.mp4" + CLIP.length(), entity.getUri() + entity.getName() + entity.getSize());
    }

    @Test
    public void cropKeepsPartRecordsOriginalAndTrimmedSize() throws Exception {
        assertTrue(crop(CLIP, "clip", 0, 50).isFinishing());
        List<VideoBean> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("clip", rows.get(0).getName());
        assertEquals(TimeChange.bytes2kb(CLIP.length()) + "," + TimeChange.bytes2kb(CLIP.length() / 2), rows.get(0).getSize());
        assertEquals(2.0, seconds(new File(rows.get(0).getFile_path())), 0.01);
        assertEquals(app().getString(R.string.main_crop_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondCropOfSameNameGetsDigit() throws Exception {
        crop(CLIP, "clip", 0, 100);
        crop(CLIP, "clip", 0, 100);
        List<VideoBean> rows = rows();
        assertEquals(TimeChange.bytes2kb(CLIP.length()), rows.get(0).getSize());
        assertTrue(rows.get(1).getName(), rows.get(1).getName().matches("clip[0-8]"));
    }

    @Test
    public void fileThatCannotBeCutShowsError() throws Exception {
        File bad = File.createTempFile("bad", ".mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        assertTrue(crop(bad, "bad", 0, 50).isFinishing());
        assertEquals(app().getString(R.string.main_crop_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
    }

    /** Opens the crop screen for the file, sets the range, taps finish and waits till it closes. */
    private static CropVideoActivity crop(File file, String name, float left, float right) throws Exception {
        Intent intent = new Intent(app(), CropVideoActivity.class)
                .putExtra(CropVideoActivity.CROP_VEDIO_ENTITY, new BitmapEntity(file.getPath(), "", name, file.length()));
        CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class, intent).setup().get();
        K4LVideoTrimmer trimmer = (K4LVideoTrimmer) activity.findViewById(R.id.crop_timeLine);
        trimmer.leftValue = left;
        trimmer.rightValue = right;
        activity.findViewById(R.id.tv_me_editwall_finish).performClick();
        for (long end = System.currentTimeMillis() + 20000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<VideoBean> rows() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(app(), "videobean.db", null)
                .getWritableDatabase()).newSession().getVideoBeanDao().loadAll();
    }

    private static double seconds(File mp4) throws Exception {
        double seconds = 0;
        for (Track track : MovieCreator.build(mp4.getPath()).getTracks()) {
            seconds = Math.max(seconds, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
        }
        return seconds;
    }
}
