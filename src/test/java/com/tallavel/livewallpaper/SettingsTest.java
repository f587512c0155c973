package com.tallavel.livewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallavel.livewallpaper.settingcommon.FeedbackActivity;
import com.tallavel.livewallpaper.settingcommon.SettingActivity;
import com.tallavel.livewallpaper.settingcommon.WenJuanActivity;
import com.tallavel.livewallpaper.settingcommon.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsVersionAndBackCloses() {
        SettingActivity s = open();
        assertEquals("2.3.3", ((TextView) s.findViewById(R.id.setting_item_current_version_tv)).getText().toString());
        click(s, R.id.setting_titlebar_iv_back);
        assertTrue(s.isFinishing());
    }

    @Test
    public void ratingOpensStoreAndHidesRatingNextTime() {
        SettingActivity s = open();
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_item_rating).getVisibility());
        click(s, R.id.setting_item_rating);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + s.getPackageName(), store.getDataString());
        assertTrue(s.getSharedPreferences("commentLogoIsInvisible", 0).getBoolean("isClickLogo", false));
        assertEquals(View.GONE, open().findViewById(R.id.setting_item_rating).getVisibility());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsWrittenOne() {
        SettingActivity s = open();
        click(s, R.id.setting_item_feedback);
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        click(f, R.id.feedback_submit_btn);
        assertEquals(f.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());

        ((EditText) f.findViewById(R.id.feedback_content_et)).setText("壁纸很好看");
        click(f, R.id.feedback_submit_btn);
        Intent chooser = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("壁纸很好看", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(f.isFinishing());
    }

    @Test
    public void surveyRefusesEmptyAnswerAndAnsweredOneClearsDot() {
        SettingActivity s = open();
        ImageView dot = (ImageView) s.findViewById(R.id.setting_item_wenjuan_left_iv);
        assertEquals(R.drawable.shape_ic_questionnaire_dot, shadowOf(dot.getDrawable()).getCreatedFromResId());
        click(s, R.id.setting_item_wenjuan);
        WenJuanActivity w = Robolectric.buildActivity(WenJuanActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        click(w, R.id.wenjuan_submit_btn);
        assertEquals(w.getString(R.string.wenjuan_no_answer), ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());

        ((RadioButton) w.findViewById(R.id.wenjuan_answer_video)).performClick();
        click(w, R.id.wenjuan_submit_btn);
        assertTrue(w.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(s.getString(R.string.submit_success), ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertTrue(SPUtil.getSurveyDot());
        assertEquals(R.drawable.ic_questionnaire02, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void qqContactNeedsQqInstalledThenOpensChat() {
        SettingActivity s = open();
        click(s, R.id.setting_item_qq_contact);
        assertEquals(s.getString(R.string.no_install_qq), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(s.getPackageManager()).installPackage(qq);
        click(s, R.id.setting_item_qq_contact);
        Intent chat = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin="));
    }

    @Test
    public void shareSendsMessageWithAppName() {
        SettingActivity s = open();
        click(s, R.id.setting_item_share_app);
        Intent share = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(s.getString(R.string.setting_share_app_message) + s.getString(R.string.app_name),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
