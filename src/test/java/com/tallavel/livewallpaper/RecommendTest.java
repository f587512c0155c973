package com.tallavel.livewallpaper;

import android.content.Intent;
import android.support.v4.app.Fragment;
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
import com.tallavel.livewallpaper.fragment.CategoryFragment;

import org.junit.After;
import org.junit.Before;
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

    @Before
    public void setUp() {
        StaticFileServer.startDefault();
    }

    @After
    public void tearDown() {
        System.clearProperty(StaticFileServer.ROOT_PROPERTY);
    }

    /** The server answers the list request with json (null: no file) instead of stubs/server's. */
    private void serve(String json) throws Exception {
        File file = new File(folder.getRoot(), "example-user/LiveWallpaper/master/wallaper.json");
        if (json != null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty(StaticFileServer.ROOT_PROPERTY, folder.getRoot().getPath());
    }

    /** Starts the app and waits until the recommend tab shows rows or a toast. */
    private View startRecommendTab() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CategoryFragment) {
                tab = fragment.getView();
            }
        }
        LinearLayout rows = (LinearLayout) tab.findViewById(R.id.contentView);
        long deadline = System.currentTimeMillis() + 10000;
        while (rows.getChildCount() == 0 && ShadowToast.getTextOfLatestToast() == null
                && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return tab;
    }

    private static View item(View tab, int row, int position) {
        View rowView = ((LinearLayout) tab.findViewById(R.id.contentView)).getChildAt(row);
        RecyclerView list = (RecyclerView) rowView.findViewById(R.id.recycel_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void servedListBecomesOneTitledRowPerCategory() throws Exception {
        View tab = startRecommendTab();
        LinearLayout rows = (LinearLayout) tab.findViewById(R.id.contentView);
        assertEquals(2, rows.getChildCount());
        assertEquals("静态壁纸", text(rows.getChildAt(0), R.id.recycel_title));
        assertEquals("动态壁纸", text(rows.getChildAt(1), R.id.recycel_title));
        assertEquals(3, ((RecyclerView) rows.getChildAt(0).findViewById(R.id.recycel_list)).getAdapter().getItemCount());
        assertEquals("山峦", text(item(tab, 0, 0), R.id.item_me_videoname));
        View plain = item(tab, 1, 0);
        View vip = item(tab, 1, 1);
        assertEquals("彩条", text(plain, R.id.item_me_videoname));
        assertEquals("85K", text(vip, R.id.item_me_videosize));
        assertEquals(View.GONE, plain.findViewById(R.id.vip_jiaobiao).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_jiaobiao).getVisibility());
    }

    @Test
    public void stateOtherThan200ShowsStatusErrorWithState() throws Exception {
        serve("{\"state\":500,\"categary\":[]}");
        View tab = startRecommendTab();
        assertEquals(activity.getString(R.string.video_status_error) + 500, ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) tab.findViewById(R.id.contentView)).getChildCount());
    }

    @Test
    public void missingFileEmptyListAndFailedCallShowNoVideoError() throws Exception {
        // 404 (no body), an empty category list, and a body Gson cannot read (onFailure)
        String[] answers = {null, "{\"state\":200,\"categary\":[]}", "not json"};
        for (String json : answers) {
            ShadowToast.reset();
            serve(json);
            startRecommendTab();
            assertEquals(json, activity.getString(R.string.video_no_video_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bannerTapOpensVipActivity() throws Exception {
        ViewGroup banner = (ViewGroup) startRecommendTab().findViewById(R.id.id_cb);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void itemTapOpensPreviewWithThatItem() throws Exception {
        item(startRecommendTab(), 1, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        GitVideoEntity.CategaryBean.ContentBean bean = intent.getParcelableExtra(PreviewActivity.NETBEAN);
        assertEquals("分形", bean.getName());
        assertEquals("http://127.0.0.1:8765/files/fire.mp4", bean.getFileUrl());
    }
}
