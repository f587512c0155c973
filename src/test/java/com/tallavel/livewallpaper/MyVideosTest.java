/*
 * Robolectric tests of the "my videos" tab and the crop screen. The Media provider answers
 * MediaStore queries with two video rows, the first pointing at a real clip on disk, so the tab
 * test can check the list and the intent a tap starts. The crop tests drive CropVideoActivity
 * through crop(), which sets the trimmer's start bar, taps a control and polls the main looper
 * until the screen finishes. After that, rows() reads what was stored in the app's "videobean.db"
 * database.
 */
package com.tallavel.livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.tallavel.livewallpaper.activity.CropVideoActivity;
import com.tallavel.livewallpaper.activity.MainActivity;
import com.tallavel.livewallpaper.dao.DaoMaster;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.entity.BitmapEntity;
import com.tallavel.livewallpaper.retrofit.AriaDownloadUtils;
import com.tallavel.livewallpaper.unit.TimeChange;

import java.io.File;
import java.util.List;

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

    /** The host's media store: two videos, no thumbnails; a row answers the columns asked by name. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * The cursor's columns are exactly the projection the caller asks for.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the video media table gets rows; any other path, such as a thumbnail query,
            // gets an empty cursor with the asked columns.
            if (uri.getPath().endsWith("/video/media")) {
                // The clip's real path and length are used so the crop screen opened from this row
                // can read the file.
                row(cursor, 1, CLIP.getPath(), "clip", CLIP.length());
                // 3L << 20 is 3,145,728 bytes, which the tab shows as "3.0M".
                row(cursor, 2, "/sdcard/DCIM/b.mp4", "b", 3L << 20);
            }
            return cursor;
        }

        private static void row(MatrixCursor cursor, long id, String path, String title, long size) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(MediaStore.Video.Media._ID, id).add(MediaStore.Video.Media.DATA, path)
                    .add(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4")
                    .add(MediaStore.Video.Media.TITLE, title).add(MediaStore.Video.Media.SIZE, size);
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void myVideosTabListsMediaStoreAndTapOpensCrop() {
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // The authority "media" is the one MediaStore content URIs use, so the app's queries reach
        // this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.tab_menu_me);
        // Runs the work posted by the tab switch, including the list's layout, so rows exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.me_recycle);
        // findViewByPosition returns only laid-out rows; position 1 is the second provider row,
        // "b".
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("b", ((TextView) row.findViewById(R.id.item_me_videoname)).getText().toString());
        assertEquals("3.0M", ((TextView) row.findViewById(R.id.item_me_videosize)).getText().toString());

        // Tapping row 0, the clip, must start CropVideoActivity with that row's data.
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CropVideoActivity.class.getName(), next.getComponent().getClassName());
        BitmapEntity entity = next.getParcelableExtra(CropVideoActivity.CROP_VEDIO_ENTITY);
        // Path, title and size are joined so that one assertion checks all three fields of the
        // parcelled entity.
        assertEquals(CLIP.getPath() + "clip" + CLIP.length(), entity.getUri() + entity.getName() + entity.getSize());
    }

    @Test
    public void cropKeepsPartAsVideoAndSameNameAgainGetsDigit() throws Exception {
        // Start bar at 50 %: the clip has 40 frames at 10 fps, and 50 % of 4 s is 2 s, frame 20, a
        // keyframe, so the kept part should hold 20 samples.
        assertTrue(crop(CLIP, 50, R.id.tv_me_editwall_finish).isFinishing());
        assertEquals(app().getString(R.string.main_crop_hint), ShadowToast.getTextOfLatestToast());
        // The second crop keeps the whole clip under the name "clip", which the first crop already
        // used.
        crop(CLIP, 0, R.id.tv_me_editwall_finish);
        List<VideoBean> rows = rows();
        assertEquals("clip", rows.get(0).getName());
        assertFalse(rows.get(0).isHasImage());
        // The first row's size holds the source size and the kept half's size, joined by a comma.
        assertEquals(TimeChange.bytes2kb(CLIP.length()) + "," + TimeChange.bytes2kb(CLIP.length() / 2), rows.get(0).getSize());
        assertEquals(20, MovieCreator.build(rows.get(0).getFile_path()).getTracks().get(0).getSamples().size());
        // The repeated name gets a single digit appended.
        assertTrue(rows.get(1).getName().matches("clip[0-8]"));
        assertFalse(rows.get(1).isHasImage());
        assertEquals(TimeChange.bytes2kb(CLIP.length()), rows.get(1).getSize());
    }

    @Test
    public void fileThatIsNoVideoShowsErrorAndCancelKeepsNothing() throws Exception {
        // A file that is not a video still finishes the screen, with the error toast instead of
        // the hint.
        assertTrue(crop(new File("pom.xml"), 50, R.id.tv_me_editwall_finish).isFinishing());
        assertEquals(app().getString(R.string.main_crop_error), ShadowToast.getTextOfLatestToast());
        // File.list returns null if the folder does not exist; assertArrayEquals also passes when
        // both snapshots are null.
        String[] before = new File(AriaDownloadUtils.RESUFT_VEDIO_PATH).list();
        // tap 0 chooses the trimmer's cancel button instead of a view id.
        CropVideoActivity cancelled = crop(CLIP, 50, 0);
        assertTrue(cancelled.isFinishing());
        // The failed crop above and the cancelled one together leave no database row.
        assertTrue(rows().isEmpty());
        assertArrayEquals(before, new File(AriaDownloadUtils.RESUFT_VEDIO_PATH).list());
    }

    /**
     * Moves the trimmer's start bar to start % of the file "clip", then taps the given control (0:
     * the trimmer's cancel button); waits till the screen closes.
     */
    private static CropVideoActivity crop(File file, int start, int tap) throws Exception {
        // The entity carries the file's path, "clip" as its name and the file's length.
        CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class, new Intent(app(), CropVideoActivity.class)
                .putExtra(CropVideoActivity.CROP_VEDIO_ENTITY, new BitmapEntity(file.getPath(), "", "clip", file.length()))).setup().get();
        // The trimmer's child 0 is taken as its seek bar and child 2 as its cancel button.
        ViewGroup trimmer = activity.findViewById(R.id.crop_timeLine);
        ((SeekBar) trimmer.getChildAt(0)).setProgress(start);
        (tap == 0 ? trimmer.getChildAt(2) : activity.findViewById(tap)).performClick();
        // Polls for up to 20 s, running posted main-looper tasks every 50 ms so that work
        // finishing off the main thread can post back and close the screen. A timeout is not an
        // error here; the callers' isFinishing assertions catch it.
        for (long end = System.currentTimeMillis() + 20000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the same database file the app writes, then loads every VideoBean row.
     */
    private static List<VideoBean> rows() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(app(), "videobean.db", null)
                .getWritableDatabase()).newSession().getVideoBeanDao().loadAll();
    }
}
