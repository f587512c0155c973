package com.tallavel.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
    private static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void tearDown() {
        AliPayCommonConfig.setAnswerPaidForTest(false);
    }

    private VipActivity openVip() {
        return Robolectric.buildActivity(VipActivity.class).setup().get();
    }

    private SharedPreferences vipPrefs() {
        return MyApplication.getContext().getSharedPreferences(VipUtils.SP_NAME, Context.MODE_PRIVATE);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void planTapAsksItsPriceAndUnpaidAnswerKeepsUserNotVip() {
        VipActivity activity = openVip();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toptool).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toptool2).getVisibility());

        activity.findViewById(R.id.rl_vip_season).performClick();
        assertEquals("3", AliPayCommonConfig.getLastSubject());
        assertEquals(6.99, AliPayCommonConfig.getLastPrice(), 0.001);
        assertEquals("支付失败6001", ShadowToast.getTextOfLatestToast());
        assertEquals(0, VipUtils.getVipState());
        assertEquals("购买", text(activity.getWindow().getDecorView(), R.id.Bseason));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Bmonth).getVisibility());
    }

    @Test
    public void paidPlanMakesUserVipForAYearAndLocksTheOtherPlans() {
        AliPayCommonConfig.setAnswerPaidForTest(true);
        VipActivity activity = openVip();
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.rl_vip_year).performClick();
        long after = System.currentTimeMillis();

        assertEquals(18.99, AliPayCommonConfig.getLastPrice(), 0.001);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, VipUtils.getVipState());
        assertEquals(4, VipUtils.getVipDuration());
        long end = vipPrefs().getLong(VipUtils.KEY_VIP_END_TIME, 0);
        assertTrue(end >= before + 365 * DAY && end <= after + 365 * DAY);
        assertEquals("已购买", text(activity.getWindow().getDecorView(), R.id.Byear));
        assertEquals(View.GONE, activity.findViewById(R.id.Bmonth).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Bseason).getVisibility());

        // A VIP's further taps ask nothing.
        activity.findViewById(R.id.rl_vip_month).performClick();
        assertEquals("4", AliPayCommonConfig.getLastSubject());
        assertEquals(4, VipUtils.getVipDuration());

        // A new VIP screen shows the bought plan.
        VipActivity again = openVip();
        assertEquals("已购买", text(again.getWindow().getDecorView(), R.id.Byear));
        assertEquals(View.GONE, again.findViewById(R.id.Bmonth).getVisibility());
    }

    @Test
    public void vipEndsOnceItsThirtyDaysHaveRun() {
        AliPayCommonConfig.setAnswerPaidForTest(true);
        long before = System.currentTimeMillis();
        openVip().findViewById(R.id.rl_vip_month).performClick();
        long end = vipPrefs().getLong(VipUtils.KEY_VIP_END_TIME, 0);
        assertTrue(end >= before + 30 * DAY && end <= System.currentTimeMillis() + 30 * DAY);
        assertEquals(1, VipUtils.getVipState());

        // 30 days pass: the stored end time moves back by them.
        vipPrefs().edit().putLong(VipUtils.KEY_VIP_END_TIME, end - 30 * DAY).commit();
        assertEquals(0, VipUtils.getVipState());

        AliPayCommonConfig.setAnswerPaidForTest(false);
        VipActivity activity = openVip();
        assertEquals("购买", text(activity.getWindow().getDecorView(), R.id.Bmonth));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Bseason).getVisibility());
        activity.findViewById(R.id.rl_vip_season).performClick();
        assertEquals("3", AliPayCommonConfig.getLastSubject());
        assertEquals("支付失败6001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipTabIconsAndBuyDetailOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.tab_menu_vip);
        shadowOf(Looper.getMainLooper()).idle();
        View vip = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.toptool2).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.toptool).getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop whatever the start opened
        }

        vip.findViewById(R.id.setting_titlebar_iv_back2).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        vip.findViewById(R.id.setting_titlebar_iv_vip).performClick();
        assertEquals(VipActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        vip.findViewById(R.id.buydetail).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseDescriptionActivity.class.getName(), intent.getComponent().getClassName());

        PurchaseDescriptionActivity terms =
                Robolectric.buildActivity(PurchaseDescriptionActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) terms.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ScrollView);
    }
}
