/*
 * Robolectric tests of the download tab against a real videobean.db through the greenDAO session.
 * Helpers insert rows with or without a file, open MainActivity on the download tab, idle the main
 * looper before reading rows, and click through dialogs. The tests cover the empty view and
 * reloading by broadcast and by pull-to-refresh, and renaming and deleting in edit mode and by
 * long press. They also check that the use button opens the image or video screen, or drops a row
 * whose file is missing.
 */
package com.tallavel.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallavel.livewallpaper.activity.ImageActivity;
import com.tallavel.livewallpaper.activity.MainActivity;
import com.tallavel.livewallpaper.activity.WallPaperActivity;
import com.tallavel.livewallpaper.dao.DaoMaster;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.dao.VideoBeanDao;
import com.tallavel.livewallpaper.fragment.DownLoadFragment;
import com.tallavel.livewallpaper.fragment.EmptyRecyclerView;

import java.io.File;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The mine tab (DownLoadFragment) over the rows of videobean.db. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * IdentityScopeType.None makes every load build fresh objects instead of cached ones, so reads
     * see what the fragment wrote.
     */
    private final VideoBeanDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(app, "videobean.db", null)
            .getWritableDatabase()).newSession(IdentityScopeType.None).getVideoBeanDao();
    private MainActivity activity;
    private EmptyRecyclerView list;

    // a .jpg is an image row; a "gone" row has no file
    private void add(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        if (!name.startsWith("gone")) {
            file.createNewFile();
        }
        dao.insert(new VideoBean(null, "", file.getPath(), name, "1.0M", "", name.endsWith(".jpg")));
    }

    private void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.tab_menu_download);
        idle();
        list = activity.findViewById(R.id.download_recycle);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position, int id) {
        // Idles first so pending adapter updates have laid out the rows before getChildAt.
        idle();
        View row = list.getChildAt(position);
        // An id of 0 returns the whole row instead of a child view.
        return id == 0 ? row : row.findViewById(id);
    }

    private void yes() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private String rename(String name) {
        row(0, R.id.tv_resetFileName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The latest toast tells why a rename was refused.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emptyViewUntilBroadcastAndPullReloadTheRows() throws Exception {
        openTab();
        // The empty view is taken as the second child of the list's parent.
        View empty = ((ViewGroup) list.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        add("a.mp4");
        // A row added after the tab opened appears only after this broadcast.
        app.sendBroadcast(new Intent(DownLoadFragment.BROADCAST));
        idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("a.mp4", ((TextView) row(0, R.id.item_download_name)).getText().toString());

        add("b.mp4");
        SwipeRefreshLayout layout = activity.findViewById(R.id.download_refreshlayout);
        // Drags from y 0 to 1000 in 25-pixel steps, DOWN first, MOVE in between and UP at 1000,
        // far enough to start a refresh.
        for (int y = 0; y <= 1000; y += 25) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y < 1000 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            layout.dispatchTouchEvent(MotionEvent.obtain(0, y, action, 50, y, 0));
        }
        assertTrue(layout.isRefreshing());
        // Robolectric runs the spinner's animation without drawing it, so the call that
        // SwipeRefreshLayout makes when that animation ends is made here.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        idle();
        assertFalse(layout.isRefreshing());
        // The reload shows both a.mp4 and b.mp4.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void editModeRenamesByTheRulesAndDeletesAfterYesAsALongPressDoes() throws Exception {
        add("a.mp4");
        add("b.mp4");
        add("c.mp4");
        openTab();
        // Edit mode shows the rename and delete controls on each row.
        activity.findViewById(R.id.toolbar_download_edit).performClick();
        // Three refusals in order: an empty name, a 17-character name, and a name another row
        // already has.
        assertEquals(app.getString(R.string.dwonload_reset_FileNameIsEmpty), rename(""));
        assertEquals(app.getString(R.string.edit_prompt), rename("12345678901234567"));
        assertEquals(app.getString(R.string.dwonload_reset_FileExsist), rename("b.mp4"));
        // A valid name is saved to the database and shown in the first row.
        rename("海边");
        assertEquals("海边", dao.loadAll().get(0).getName());
        assertEquals("海边", ((TextView) row(0, R.id.item_download_name)).getText().toString());

        // Deletes the renamed first row in edit mode, leaving b.mp4 and c.mp4.
        row(0, R.id.download_delate).performClick();
        yes();
        activity.findViewById(R.id.download_edit_finish).performClick();
        // After edit mode ends, a long press also deletes, so b.mp4 goes and only c.mp4 remains.
        row(0, 0).performLongClick();
        yes();
        assertEquals("c.mp4", dao.loadAll().get(0).getName());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void useOpensImageOrVideoScreenAndDropsARowWhoseFileIsGone() throws Exception {
        add("a.jpg");
        add("b.mp4");
        add("gone.mp4");
        openTab();
        // Rows follow insertion order: the image a.jpg, the video b.mp4, then gone.mp4.
        row(0, R.id.btn_download_usewall).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        row(1, R.id.btn_download_usewall).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(WallPaperActivity.class.getName(), video.getComponent().getClassName());
        // The video screen receives the whole row as the wallpaperBean extra.
        assertEquals("b.mp4", ((VideoBean) video.getParcelableExtra("wallpaperBean")).getName());

        row(2, R.id.btn_download_usewall).performClick();
        idle();
        // Using a row whose file is missing shows the dwonload_delete toast and removes that row
        // from both the database and the list, leaving 2.
        assertEquals(app.getString(R.string.dwonload_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(2, dao.count());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
