/*
 * Tests of the settings screen and the screens it opens: version display, rating, feedback,
 * survey, QQ contact and sharing. click() taps a view, runs the main looper and then takes the
 * next activity the screen started, so each assertion sees only the intent its own tap produced.
 * Several tests build the next activity from the intent a tap returned. Settings also persist: the
 * rating and the dot states are stored in shared preferences and change what a later
 * SettingActivity or MainActivity shows.
 */
package com.tallavel.livewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavel.livewallpaper.activity.MainActivity;
import com.tallavel.livewallpaper.settingcommon.FeedbackActivity;
import com.tallavel.livewallpaper.settingcommon.SettingActivity;
import com.tallavel.livewallpaper.settingcommon.WenJuanActivity;
import com.tallavel.livewallpaper.settingcommon.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps the view; returns what the activity started, or null. */
    private Intent click(Activity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent click(Activity activity, int id) {
        return click(activity, activity.findViewById(id));
    }

    @Test
    public void showsVersionAndBackCloses() {
        SettingActivity s = open();
        // The current version text shown is "2.3.3".
        assertEquals("2.3.3", ((TextView) s.findViewById(R.id.setting_item_current_version_tv)).getText().toString());
        click(s, R.id.setting_titlebar_iv_back);
        assertTrue(s.isFinishing());
    }

    @Test
    public void ratingOpensStoreAndHidesRatingNextTime() {
        SettingActivity s = open();
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_item_rating).getVisibility());
        click(s, R.id.setting_item_rating);
        // The rating item opens a dialog; its positive button starts the store intent for this
        // package.
        Intent store = click(s, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + s.getPackageName(), store.getDataString());
        // The rating tap is stored under "isClickLogo" in the "commentLogoIsInvisible"
        // preferences, and a newly opened settings screen hides the item.
        assertTrue(s.getSharedPreferences("commentLogoIsInvisible", 0).getBoolean("isClickLogo", false));
        assertEquals(View.GONE, open().findViewById(R.id.setting_item_rating).getVisibility());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsWrittenOne() {
        // The feedback screen is built from the intent the settings item started.
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, click(open(), R.id.setting_item_feedback)).setup().get();
        click(f, R.id.feedback_submit_btn);
        assertEquals(f.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());

        ((EditText) f.findViewById(R.id.feedback_content_et)).setText("壁纸很好看");
        // The started intent wraps the ACTION_SEND intent in its EXTRA_INTENT extra, carrying the
        // written text.
        Intent send = click(f, R.id.feedback_submit_btn).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("壁纸很好看", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(f.isFinishing());
    }

    @Test
    public void surveyRefusesEmptyAnswerAndAnsweredOneClearsDot() {
        SettingActivity s = open();
        ImageView dot = (ImageView) s.findViewById(R.id.setting_item_wenjuan_left_iv);
        // getCreatedFromResId tells which drawable resource the dot currently shows.
        assertEquals(R.drawable.shape_ic_questionnaire_dot, shadowOf(dot.getDrawable()).getCreatedFromResId());
        WenJuanActivity w = Robolectric.buildActivity(WenJuanActivity.class, click(s, R.id.setting_item_wenjuan)).setup().get();
        click(w, R.id.wenjuan_submit_btn);
        assertEquals(w.getString(R.string.wenjuan_no_answer), ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());

        // Picking an answer is what lets the second submit go through.
        w.findViewById(R.id.wenjuan_answer_video).performClick();
        click(w, R.id.wenjuan_submit_btn);
        assertTrue(w.isFinishing());
        // The success dialog appears only after 600 ms of main-looper time; by then the settings
        // screen's dot has changed to ic_questionnaire02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.submit_success), shadowOf(dialog).getTitle().toString());
        assertEquals(R.drawable.ic_questionnaire02, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }

    /** Taps the QQ item and then the given choice of its list; returns what the activity started, or null. */
    private Intent qqChoice(SettingActivity s, int which) {
        click(s, R.id.setting_item_qq_contact);
        // clickOnItem picks list entry which of the QQ dialog: 0 opens a chat, 1 the group.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void qqContactChatNeedsQqGroupIsCopiedAndDotsClearSettingIcon() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity s = controller.get();
        // Without QQ installed, choice 0 starts nothing and shows the no_install_qq toast.
        assertNull(qqChoice(s, 0));
        assertEquals(s.getString(R.string.no_install_qq), ShadowToast.getTextOfLatestToast());
        // The dot's new image shows only after the screen pauses and resumes.
        controller.pause().resume();
        ImageView dot = (ImageView) s.findViewById(R.id.setting_item_qq_contact_left_iv);
        assertEquals(R.drawable.ic_qq02, shadowOf(dot.getDrawable()).getCreatedFromResId());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package of that name is enough for choice 0 to start the chat intent.
        shadowOf(s.getPackageManager()).installPackage(qq);
        Intent chat = qqChoice(s, 0);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin="));

        // Choice 1 starts nothing; it opens a dialog whose positive button copies "100000000" to
        // the clipboard.
        assertNull(qqChoice(s, 1));
        click(s, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("100000000", ((ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(s.getString(R.string.cpoy_to_clipborad), ShadowToast.getTextOfLatestToast());

        // With both dots set in preferences, the download tab's setting icon shows
        // title_setting_new.
        SPUtil.putFeedbackDot(true);
        SPUtil.putSurveyDot(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.tab_menu_download);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private field "downloadFragment" to reach the tab's toolbar.
        View setting = ReflectionHelpers.<Fragment>getField(main, "downloadFragment").getView().findViewById(R.id.toolbar_setting);
        assertEquals(R.drawable.title_setting_new, shadowOf(setting.getBackground()).getCreatedFromResId());
    }

    @Test
    public void shareSendsMessageWithAppName() {
        SettingActivity s = open();
        // The share intent's text is the share message followed by the app name.
        assertEquals(s.getString(R.string.setting_share_app_message) + s.getString(R.string.app_name),
                click(s, R.id.setting_item_share_app).getStringExtra(Intent.EXTRA_TEXT));
    }
}
