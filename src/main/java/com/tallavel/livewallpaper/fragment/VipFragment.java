/*
 * Shows the VIP purchase screen: three plan rows start a payment through AliPayCommonConfig, and a
 * successful payment is saved via VipUtils before the labels are redrawn. initView inflates the
 * layout and picks one of two top toolbars from isPush. initData wires the click listener and, for
 * a user whose VIP state is 1, marks the bought plan and hides the other two labels. onClick
 * stores the tapped plan's price and duration code in fields that alipay then reads, so those
 * fields must be set before alipay runs.
 */
package com.tallavel.livewallpaper.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.alipaycommon.base.PayCallBack;
import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.activity.PurchaseDescriptionActivity;
import com.tallavel.livewallpaper.activity.VipActivity;
import com.tallavel.livewallpaper.settingcommon.SettingActivity;
import com.tallavel.livewallpaper.unit.VipUtils;

public class VipFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Read only inside initView, so it must be set before the view is built to have any effect on
     * which toolbar shows.
     */
    public boolean isPush= false;
    private TextView Bmonth, Bseason, Byear;
    private RelativeLayout rl_vip_month, rl_vip_season, rl_vip_year, rl_vip_setting, rl_vip_vip,TopTool,TopTool2;
    private RelativeLayout toolbar_comment;
    private RelativeLayout toolbar_setting;
    private TextView toolbar_title;
    /**
     * Price and duration code of the last plan tapped; onClick sets both before calling alipay.
     * Codes 2, 3 and 4 match the month, season and year rows and the cases in initData.
     */
    private double payCount = 2.99;
    private int chooseVipTime = 2;
    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_vip, null);
        rl_vip_month = view.findViewById(R.id.rl_vip_month);
        rl_vip_season = view.findViewById(R.id.rl_vip_season);
        rl_vip_year = view.findViewById(R.id.rl_vip_year);

        rl_vip_setting = view.findViewById(R.id.setting_titlebar_iv_back2);
        rl_vip_vip = view.findViewById(R.id.setting_titlebar_iv_vip);
        Bmonth = view.findViewById(R.id.Bmonth);
        Bseason = view.findViewById(R.id.Bseason);
        Byear = view.findViewById(R.id.Byear);
        TextView buyText = view.findViewById(R.id.buydetail);
        buyText.setOnClickListener(this);
        TopTool = view.findViewById(R.id.toptool);
        TopTool2 = view.findViewById(R.id.toptool2);
        // When isPush is true the toptool bar shows and toptool2 is hidden; otherwise the reverse.
        if(isPush){
            TopTool2.setVisibility(View.GONE);
            TopTool.setVisibility(View.VISIBLE);

        }else {
            TopTool.setVisibility(View.GONE);
            TopTool2.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void initData() {
        rl_vip_month.setOnClickListener(this);
        rl_vip_season.setOnClickListener(this);
        rl_vip_year.setOnClickListener(this);
        rl_vip_setting.setOnClickListener(this);
        rl_vip_vip.setOnClickListener(this);
        // Only a VIP state of 1 changes the labels, and a duration other than 2, 3 or 4 leaves all
        // three as laid out. Example: duration 3 sets Bseason's text and hides Bmonth and Byear.
        if (VipUtils.getVipState() == 1) {
            int vipDuration = VipUtils.getVipDuration();
            switch (vipDuration) {
                case 2:
                    Bmonth.setText("已购买");
                    Bseason.setVisibility(View.GONE);
                    Byear.setVisibility(View.GONE);
                    break;
                case 3:
                    Bseason.setText("已购买");
                    Bmonth.setVisibility(View.GONE);
                    Byear.setVisibility(View.GONE);
                    break;
                case 4:
                    Byear.setText("已购买");
                    Bseason.setVisibility(View.GONE);
                    Bmonth.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 支付宝支付
     */
    private void alipay() {
        // The duration code is passed as a string, e.g. "4" for the year plan, with payCount 18.99
        // as the amount.
        AliPayCommonConfig.sharedCommonConfig.pay("" + chooseVipTime, payCount,getActivity(), new PayCallBack() {
            @Override
            public void paySuccess() {

                // Saves the bought duration and the VIP state, then reruns initData so the labels
                // switch to the bought plan at once.
                VipUtils.keepVipDuration(chooseVipTime);
                VipUtils.setUserVip(chooseVipTime);
                Toast.makeText(getActivity(),"支付成功",Toast.LENGTH_SHORT).show();
                initData();
            }

            @Override
            public void payFailure(String errorCode) {

                Toast.makeText(getActivity(),"支付失败"+errorCode,Toast.LENGTH_SHORT).show();
            }


        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Once the user is VIP, plan taps stop here, while the detail, VIP and setting buttons
        // still work.
        if(VipUtils.getVipState()==1 && (id == R.id.rl_vip_month || id == R.id.rl_vip_season || id == R.id.rl_vip_year))
            return;
        if (id == R.id.rl_vip_month) {
            payCount = 2.99;
            chooseVipTime = 2;
            alipay();
        } else if (id == R.id.rl_vip_season) {
            payCount = 6.99;
            chooseVipTime = 3;
            alipay();
        } else if (id == R.id.rl_vip_year) {
            payCount = 18.99;
            chooseVipTime = 4;
            alipay();
        }
        else if (id == R.id.buydetail) {
            Intent intent = new Intent(getActivity(), PurchaseDescriptionActivity.class);
            startActivity(intent);
        }else if(id==R.id.setting_titlebar_iv_vip){
            getActivity().startActivity(new Intent(getActivity(), VipActivity.class));
        }else if(id==R.id.setting_titlebar_iv_back2){
            getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
        }

    }
}
