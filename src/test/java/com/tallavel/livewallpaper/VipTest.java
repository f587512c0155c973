/*
 * Tests of the VIP purchase screen and the VIP tab. AliPayCommonConfig's test switch decides
 * whether a payment answers paid or unpaid, and its getters report the subject and price of the
 * last request. VipUtils keeps the VIP state in its own shared preferences, which vipPrefs() opens
 * to move the stored end time. tearDown sets the answer back to unpaid so no test inherits a paid
 * setting.
 */
package com.tallavel.livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.tallavel.livewallpaper.activity.MainActivity;
import com.tallavel.livewallpaper.activity.PurchaseDescriptionActivity;
import com.tallavel.livewallpaper.activity.VipActivity;
import com.tallavel.livewallpaper.base.MyApplication;
import com.tallavel.livewallpaper.settingcommon.SettingActivity;
import com.tallavel.livewallpaper.unit.VipUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void tearDown() {
        AliPayCommonConfig.setAnswerPaidForTest(false);
    }

    private VipActivity openVip() {
        return Robolectric.buildActivity(VipActivity.class).setup().get();
    }

    private SharedPreferences vipPrefs() {
        // The same preferences file VipUtils uses, so edits here change what getVipState reads.
        return MyApplication.getContext().getSharedPreferences(VipUtils.SP_NAME, Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void planTapAsksItsPriceAndUnpaidAnswerKeepsUserNotVip() {
        VipActivity activity = openVip();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toptool).getVisibility());
        // A user who is not a VIP sees toptool, not toptool2.
        assertEquals(View.GONE, activity.findViewById(R.id.toptool2).getVisibility());

        activity.findViewById(R.id.rl_vip_season).performClick();
        // The season plan asks subject "3" at 6.99; the unpaid answer shows the "支付失败6001" toast
        // and leaves the state at 0.
        assertEquals("3", AliPayCommonConfig.getLastSubject());
        assertEquals(6.99, AliPayCommonConfig.getLastPrice(), 0.001);
        assertEquals("支付失败6001", ShadowToast.getTextOfLatestToast());
        assertEquals(0, VipUtils.getVipState());
    }

    @Test
    public void paidPlanMakesUserVipAndLocksTheOtherPlans() {
        AliPayCommonConfig.setAnswerPaidForTest(true);
        VipActivity activity = openVip();
        activity.findViewById(R.id.rl_vip_year).performClick();

        // The year plan asks 18.99; the paid answer makes the user a VIP.
        assertEquals(18.99, AliPayCommonConfig.getLastPrice(), 0.001);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, VipUtils.getVipState());
        assertEquals("已购买", text(activity, R.id.Byear));
        // The bought plan reads "已购买" and the other two plans' buttons are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.Bmonth).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Bseason).getVisibility());

        // A VIP's further taps ask nothing.
        activity.findViewById(R.id.rl_vip_month).performClick();
        // The last subject is still the year tap's "4", and the stored duration is 4.
        assertEquals("4", AliPayCommonConfig.getLastSubject());
        assertEquals(4, VipUtils.getVipDuration());
    }

    @Test
    public void vipEndsOnceItsThirtyDaysHaveRun() {
        AliPayCommonConfig.setAnswerPaidForTest(true);
        openVip().findViewById(R.id.rl_vip_month).performClick();
        // The end time stored when the month plan was paid.
        long end = vipPrefs().getLong(VipUtils.KEY_VIP_END_TIME, 0);
        // The stored end time moves back: first by 30 days less a minute, then by 30 days.
        vipPrefs().edit().putLong(VipUtils.KEY_VIP_END_TIME, end - 30 * DAY + 60000).commit();
        // getVipState reads the stored end time anew on each call, so each edit takes effect at
        // once.
        assertEquals(1, VipUtils.getVipState());
        vipPrefs().edit().putLong(VipUtils.KEY_VIP_END_TIME, end - 30 * DAY).commit();
        assertEquals(0, VipUtils.getVipState());

        AliPayCommonConfig.setAnswerPaidForTest(false);
        // Once the VIP has ended, a reopened screen offers every plan again and asks for payment.
        VipActivity activity = openVip();
        assertEquals("购买", text(activity, R.id.Bmonth));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Bseason).getVisibility());
        activity.findViewById(R.id.rl_vip_season).performClick();
        assertEquals("支付失败6001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipTabIconsAndBuyDetailOpenTheirScreensForAVipToo() {
        AliPayCommonConfig.setAnswerPaidForTest(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.tab_menu_vip);
        shadowOf(Looper.getMainLooper()).idle();
        // Inside the tab toptool is gone, unlike on the standalone VipActivity of a non-VIP.
        assertEquals(View.GONE, main.findViewById(R.id.toptool).getVisibility());
        main.findViewById(R.id.rl_vip_month).performClick();
        assertEquals(1, VipUtils.getVipState());
        // Parallel arrays: tapping the view with ids[i] must start screens[i]. The last intent,
        // for the purchase description, is kept to build that screen.
        int[] ids = {R.id.setting_titlebar_iv_back2, R.id.setting_titlebar_iv_vip, R.id.buydetail};
        Class<?>[] screens = {SettingActivity.class, VipActivity.class, PurchaseDescriptionActivity.class};
        Intent intent = null;
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        Activity terms = Robolectric.buildActivity(PurchaseDescriptionActivity.class, intent).setup().get();
        // The purchase description's content view is a ScrollView.
        assertTrue(((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0) instanceof ScrollView);
    }
}
