/*
 * Tests of the recommend tab MainActivity shows first, with data from the local static file
 * server. serve() writes a replacement list under a temporary folder and points the server's root
 * property at it. Tests that replace the list call it before start(). start() launches the server
 * and the activity, then polls until category rows or a toast appear. tearDown clears the property
 * again.
 */
package com.tallavel.livewallpaper;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.livewallpaper.activity.MainActivity;
import com.tallavel.livewallpaper.activity.PreviewActivity;
import com.tallavel.livewallpaper.activity.VipActivity;
import com.tallavel.livewallpaper.entity.GitVideoEntity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import wallpaperserver.StaticFileServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recommend tab as MainActivity shows it first, fed by the wallpaper-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;
    private LinearLayout rows;

    @After
    public void tearDown() {
        // Without clearing, later tests would be served from this test's folder instead of
        // stubs/server.
        System.clearProperty(StaticFileServer.ROOT_PROPERTY);
    }

    /** The server answers the list request with json (null: no file) instead of stubs/server's. */
    private void serve(String json) throws Exception {
        // The path under the root matches the one the app requests for the list.
        File file = new File(folder.getRoot(), "example-user/LiveWallpaper/master/wallaper.json");
        // With null nothing is written, so the root exists but holds no list file.
        if (json != null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty(StaticFileServer.ROOT_PROPERTY, folder.getRoot().getPath());
    }

    /** Starts the app and waits until the recommend tab shows rows or a toast. */
    private void start() throws Exception {
        StaticFileServer.startDefault();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows = (LinearLayout) activity.findViewById(R.id.contentView);
        // Waits up to 10 s for either outcome: rows for a good list, a toast for an error.
        for (long end = System.currentTimeMillis() + 10000; rows.getChildCount() == 0
                && ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // An extra 100 ms lets the rows' RecyclerViews lay out, so item() can find their view
        // holders.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View item(int row, int position) {
        RecyclerView list = (RecyclerView) rows.getChildAt(row).findViewById(R.id.recycel_list);
        // findViewHolderForAdapterPosition finds only laid-out items; a missing one fails here
        // with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void servedListBecomesOneTitledRowPerCategory() throws Exception {
        start();
        // One row per category of the served list, each titled with its category's name.
        assertEquals(2, rows.getChildCount());
        assertEquals("静态壁纸", text(rows.getChildAt(0), R.id.recycel_title));
        assertEquals("动态壁纸", text(rows.getChildAt(1), R.id.recycel_title));
        assertEquals(3, ((RecyclerView) rows.getChildAt(0).findViewById(R.id.recycel_list)).getAdapter().getItemCount());
        assertEquals("彩条", text(item(1, 0), R.id.item_me_videoname));
        assertEquals("85K", text(item(1, 1), R.id.item_me_videosize));
        assertEquals(View.GONE, item(1, 0).findViewById(R.id.vip_jiaobiao).getVisibility());
        // Only the second item of row 1 shows the vip_jiaobiao view.
        assertEquals(View.VISIBLE, item(1, 1).findViewById(R.id.vip_jiaobiao).getVisibility());
    }

    @Test
    public void stateOtherThan200ShowsStatusErrorWithState() throws Exception {
        serve("{\"state\":500,\"categary\":[]}");
        start();
        // The toast joins the message with the state number, here "500".
        assertEquals(activity.getString(R.string.video_status_error) + 500, ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void missingFileEmptyListAndFailedCallShowNoVideoError() throws Exception {
        // 404 (no body), an empty category list, and a body Gson cannot read (onFailure)
        for (String json : new String[]{null, "{\"state\":200,\"categary\":[]}", "not json"}) {
            // Each pass checks the latest toast, and start() stops waiting at any toast, so the
            // previous pass's toast has to go first.
            ShadowToast.reset();
            serve(json);
            start();
            // The json is the failure message, naming the case that failed.
            assertEquals(json, activity.getString(R.string.video_no_video_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bannerAndItemTapsOpenVipActivityAndPreviewWithThatItem() throws Exception {
        start();
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.id_cb)).getChildAt(0);
        // The banner's pager holds 4 pages.
        assertEquals(4, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        item(1, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        GitVideoEntity.CategaryBean.ContentBean bean = intent.getParcelableExtra(PreviewActivity.NETBEAN);
        // Item 1 of row 1 in the served list is named "分形", and the started preview carries that
        // very item.
        assertEquals("分形", bean.getName());
    }
}
