package com.tallavel.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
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
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab (DownLoadFragment) over the rows of videobean.db. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private Application app;
    private VideoBeanDao dao;
    private MainActivity activity;
    private EmptyRecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = new DaoMaster(new DaoMaster.DevOpenHelper(app, "videobean.db", null).getWritableDatabase())
                .newSession().getVideoBeanDao();
    }

    private void add(String name, boolean image) throws Exception {
        File file = new File(app.getFilesDir(), name);
        new FileOutputStream(file).close();
        dao.insert(new VideoBean(null, "", file.getPath(), name, "1.0M", "", image));
    }

    private void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.tab_menu_download);
        idle();
        list = activity.findViewById(R.id.download_recycle);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View row(int position, int id) {
        idle();
        View row = list.getChildAt(position);
        return id == 0 ? row : row.findViewById(id);
    }

    private int rows() {
        return list.getAdapter().getItemCount();
    }

    private void yes() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private String rename(String name) {
        row(0, R.id.tv_resetFileName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void emptyViewUntilBroadcastAndPullReloadTheRows() throws Exception {
        openTab();
        View empty = ((ViewGroup) list.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        add("a.mp4", false);
        app.sendBroadcast(new Intent(DownLoadFragment.BROADCAST));
        idle();
        assertEquals(1, rows());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("a.mp4", ((TextView) row(0, R.id.item_download_name)).getText().toString());

        add("b.mp4", false);
        View layout = activity.findViewById(R.id.download_refreshlayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 25; y <= 1000; y += 25) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 1000, 0));
        idle();
        assertEquals(2, rows());
    }

    @Test
    public void renameRefusesEmptyLongAndTakenNamesAndStoresANewOne() throws Exception {
        add("a.mp4", false);
        add("b.mp4", false);
        openTab();
        activity.findViewById(R.id.toolbar_download_edit).performClick();
        assertEquals(app.getString(R.string.dwonload_reset_FileNameIsEmpty), rename(""));
        assertEquals(app.getString(R.string.edit_prompt), rename("12345678901234567"));
        assertEquals(app.getString(R.string.dwonload_reset_FileExsist), rename("b.mp4"));
        rename("海边");
        assertEquals("海边", dao.loadAll().get(0).getName());
        assertEquals("海边", ((TextView) row(0, R.id.item_download_name)).getText().toString());
    }

    @Test
    public void deleteFromEditModeAndFromLongPressAfterYes() throws Exception {
        add("a.mp4", false);
        add("b.mp4", false);
        openTab();
        activity.findViewById(R.id.toolbar_download_edit).performClick();
        row(0, R.id.download_delate).performClick();
        yes();
        assertEquals("b.mp4", dao.loadAll().get(0).getName());
        assertEquals(1, rows());

        activity.findViewById(R.id.download_edit_finish).performClick();
        row(0, 0).performLongClick();
        yes();
        assertEquals(0, dao.count());
        assertEquals(View.VISIBLE, ((ViewGroup) list.getParent()).getChildAt(1).getVisibility());
    }

    @Test
    public void useOpensImageOrVideoScreenAndDropsARowWhoseFileIsGone() throws Exception {
        add("a.jpg", true);
        add("b.mp4", false);
        dao.insert(new VideoBean(null, "", "/no/such/c.mp4", "c.mp4", "1.0M", "", false));
        openTab();
        row(0, R.id.btn_download_usewall).performClick();
        assertEquals(ImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(1, R.id.btn_download_usewall).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallPaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("b.mp4", ((VideoBean) intent.getParcelableExtra("wallpaperBean")).getName());

        row(2, R.id.btn_download_usewall).performClick();
        idle();
        assertEquals(app.getString(R.string.dwonload_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(2, dao.count());
        assertEquals(2, rows());
    }
}
