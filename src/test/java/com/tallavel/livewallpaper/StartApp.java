/*
 * Starts the local wallpaper server and MainActivity, then polls the main looper for up to 10 s
 * until category rows appear. It prints every non-empty text of the shown views, gathered depth
 * first from the decor view, and asserts that the tab_joke label is among them.
 */
package com.tallavel.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavel.livewallpaper.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wallpaperserver.StaticFileServer;

/**
 * The README's start command: MainActivity in Robolectric, with the wallpaper server stand-in
 * running, printing the texts the screen shows once the categories have loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StaticFileServer.startDefault();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.contentView);
        // A timeout is not an error here; the assertion below checks only the gathered texts.
        for (long end = System.currentTimeMillis() + 10000; rows.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("MainActivity shows: " + texts);
        assertEquals(true, texts.contains(activity.getString(R.string.tab_joke)));
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
