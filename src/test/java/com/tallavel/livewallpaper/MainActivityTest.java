/*
 * Robolectric tests of the main screen. They check that it starts on the category tab and requests
 * storage permission, that each bottom tab shows its fragment with only one visible and none added
 * twice, and that a recreated activity keeps one set of tabs while the first activity's request
 * finishes. They also check that a refused permission shows a toast and that back leaves
 * LwpActivity open.
 */
package com.tallavel.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.cysano.common.ad.adapter.splashad.LwpActivity;
import com.tallavel.livewallpaper.activity.MainActivity;
import com.tallavel.livewallpaper.fragment.CategoryFragment;
import com.tallavel.livewallpaper.fragment.DownLoadFragment;
import com.tallavel.livewallpaper.fragment.JokeFragment;
import com.tallavel.livewallpaper.fragment.MeFragment;
import com.tallavel.livewallpaper.fragment.VipFragment;
import com.tallavel.livewallpaper.retrofit.CatRetrofitUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the one fragment that is not hidden, failing the test if two are, and null if all
     * are hidden.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertEquals("one tab at a time", null, visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void startsOnRecommendTabAndAsksForStorage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof CategoryFragment);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only checks that storage is among the requested permissions, so other permissions in the
        // same request do not matter.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void eachTabShowsItsFragmentAddedOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.main_navigation);
        int[] tabs = {R.id.tab_menu_me, R.id.tab_menu_vip, R.id.tab_menu_download, R.id.tab_menu_joke, R.id.tab_menu_video};
        Class<?>[] fragments = {MeFragment.class, VipFragment.class, DownLoadFragment.class, JokeFragment.class, CategoryFragment.class};
        // Two rounds visit each tab twice; if a visit added a new fragment, the count below would
        // exceed 5.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < tabs.length; i++) {
                navigation.setSelectedItemId(tabs[i]);
                // Runs the fragment transactions posted by the selection before the check.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(fragments[i], shown(activity).getClass());
            }
        }
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void recreatedActivityShowsOneSetOfTabsAndTheOldRequestEndsQuietly() throws Exception {
        // recreate destroys the first activity and builds a second one from its saved state.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // the first activity's recommend request answers after that activity is gone
        OkHttpClient client = (OkHttpClient) ReflectionHelpers.<Retrofit>getField(CatRetrofitUtils.getInstance(), "retrofit").callFactory();
        // Polls every 20 ms for up to 10 seconds until no call is running, so the late answer is
        // delivered during this test.
        for (long end = System.currentTimeMillis() + 10000; client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof CategoryFragment);
        // A count of 2 shows that recreating did not add the tab fragments a second time.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void refusedPermissionShowsToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.main_request_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lwpActivityOpensAndBackKeepsIt() {
        LwpActivity activity = Robolectric.buildActivity(LwpActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
