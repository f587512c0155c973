package com.tallavel.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.tallavel.livewallpaper.activity.CropVideoActivity;
import com.tallavel.livewallpaper.activity.MainActivity;
import com.tallavel.livewallpaper.dao.DaoMaster;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.entity.BitmapEntity;
import com.tallavel.livewallpaper.unit.TimeChange;

import java.io.File;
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

    /** The host's media store: two videos, no thumbnails. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().endsWith("/video/media")) {
                cursor.addRow(new Object[]{1, CLIP.getPath(), "clip.mp4", CLIP.length()});
                cursor.addRow(new Object[]{2, "/sdcard/DCIM/b.mp4", "b.mp4", 3L << 20});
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
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        Robolectric.setupContentProvider(Media.class, "media");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.tab_menu_me);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.me_recycle);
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
    public void cropKeepsPartAndSameNameAgainGetsDigit() throws Exception {
        assertTrue(crop(CLIP, 50).isFinishing());
        assertEquals(app().getString(R.string.main_crop_hint), ShadowToast.getTextOfLatestToast());
        crop(CLIP, 100);
        List<VideoBean> rows = rows();
        assertEquals("clip", rows.get(0).getName());
        assertEquals(TimeChange.bytes2kb(CLIP.length()) + "," + TimeChange.bytes2kb(CLIP.length() / 2), rows.get(0).getSize());
        assertEquals(20, MovieCreator.build(rows.get(0).getFile_path()).getTracks().get(0).getSamples().size());
        assertTrue(rows.get(1).getName().matches("clip[0-8]"));
        assertEquals(TimeChange.bytes2kb(CLIP.length()), rows.get(1).getSize());
    }

    @Test
    public void fileThatIsNoVideoShowsError() throws Exception {
        assertTrue(crop(new File("pom.xml"), 50).isFinishing());
        assertEquals(app().getString(R.string.main_crop_error), ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
    }

    /** Crops 0..right % of the file as "clip"; waits till the screen closes. */
    private static CropVideoActivity crop(File file, float right) throws Exception {
        CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class, new Intent(app(), CropVideoActivity.class)
                .putExtra(CropVideoActivity.CROP_VEDIO_ENTITY, new BitmapEntity(file.getPath(), "", "clip", file.length()))).setup().get();
        ((K4LVideoTrimmer) activity.findViewById(R.id.crop_timeLine)).rightValue = right;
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
}
