/*
 * Runs the settings screen: it shows the app version, hides the rating row once the
 * commentIsInvisible preference records isClick, and routes taps to rating, feedback, survey, QQ
 * contact and sharing actions. Red-dot state for the survey, feedback and QQ icons lives in
 * SPUtil. onResume redraws the icons from those flags, and the rating, feedback, survey and QQ
 * actions set a flag to true, so an item already seen stays plain on later visits. SPUtil.init
 * runs in onCreate before onResume reads the flags. The contact and result dialogs are built with
 * NDialog.
 */
package com.tallavel.livewallpaper.settingcommon;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.settingcommon.feedback.JumpContactOperation;
import com.tallavel.livewallpaper.settingcommon.utils.AlertUtil;
import com.tallavel.livewallpaper.settingcommon.utils.SPUtil;
import com.tallavel.livewallpaper.settingcommon.widget.NDialog;

public class SettingActivity extends AppCompatActivity {

    /**
     * Group number shown in the join message and copied to the clipboard.
     */
    private final String qqGroup = "100000000";

    private ImageView feedBackIv;
    private ImageView qqContactIv;
    private ImageView wenJuanIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because requestFeature must be called
        // before any content is added to the window.
        hideStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SPUtil.init(this);

        TextView tvCurrentVersion = findViewById(R.id.setting_item_current_version_tv);
        tvCurrentVersion.setText(getVersion());

        feedBackIv = findViewById(R.id.setting_item_feedback_left_iv);
        wenJuanIv = findViewById(R.id.setting_item_wenjuan_left_iv);
        qqContactIv = findViewById(R.id.setting_item_qq_contact_left_iv);

        RelativeLayout setting_item_rating = findViewById(R.id.setting_item_rating);
        // A true isClick hides the rating row; a missing key counts as false and keeps it visible.
        SharedPreferences share = getSharedPreferences("commentIsInvisible", MODE_PRIVATE);
        boolean isClick = share.getBoolean("isClick", false);
        if (isClick) {
            setting_item_rating.setVisibility(View.GONE);
        } else setting_item_rating.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true flag means the item was already opened, so the plain icon shows; false shows the
        // dot version.
        if (SPUtil.getSurveyDot()) {
            wenJuanIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_questionnaire02));
        } else {
            wenJuanIv.setImageDrawable(getResources().getDrawable(R.drawable.shape_ic_questionnaire_dot));
        }
        if (SPUtil.getFeedbackDot()) {
            feedBackIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_faceback02));
        } else {
            feedBackIv.setImageDrawable(getResources().getDrawable(R.drawable.shape_ic_feedback_dot));

        }
        if (SPUtil.getQqContactDot()) {
            qqContactIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_qq02));
        } else {
            qqContactIv.setImageDrawable(getResources().getDrawable(R.drawable.shape_ic_qq_contact_dot));
        }
    }

    /**
     * 主要操作
     *
     * @param view
     */
    public void onClick(View view) {
        // Ids not listed here are ignored. The rating row also sets the feedback flag, so either
        // entry marks feedback as seen.
        int id = view.getId();
        if (id == R.id.setting_titlebar_iv_back) {
            finish();
        } else if (id == R.id.setting_item_rating) {
            // Swaps the icon right away rather than waiting for the next onResume.
            SPUtil.putFeedbackDot(true);
            feedBackIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_faceback02));
            AlertUtil.showAlertDialog(this);
        } else if (id == R.id.setting_item_feedback) {
            SPUtil.putFeedbackDot(true);
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.setting_item_wenjuan) {
            startWenJuanActivity();
        } else if (id == R.id.setting_item_qq_contact) {
            qqContactOperation();
        } else if (id == R.id.setting_item_share_app) {
            shareAPP();
        }
    }

    /**
     * Clears the QQ dot first, then lists two choices. The chosen entry is matched by its string
     * text, so both branches compare against the same resources the list was built from.
     */
    private void qqContactOperation() {
        SPUtil.putQqContactDot(true);
        qqContactIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_qq02));
        new NDialog(this).setItems(new String[]{getString(R.string.QQ_contact_customer_service), getString(R.string.QQ_exchange_group)}).setItemGravity(Gravity.LEFT).setItemColor(Color.parseColor("#000000")).setItemHeigh(50).setItemSize(16).setDividerHeigh(1).setAdapter(null).setDividerColor(Color.parseColor("#c1c1c1")).setHasDivider(true).setOnChoiceListener(new NDialog.OnChoiceListener() {
            @Override
            public void onClick(String item, int which) {
                if (item.equals(getString(R.string.QQ_contact_customer_service))) {
                    // Opens the contact only when installQQ reports true; otherwise a toast with
                    // no_install_qq is shown.
                    if (JumpContactOperation.installQQ(SettingActivity.this)) {
                        JumpContactOperation operation = new JumpContactOperation(SettingActivity.this);
                        operation.jumpQQ();
                    } else {
                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.no_install_qq), Toast.LENGTH_SHORT).show();
                    }
                } else if (item.equals(getString(R.string.QQ_exchange_group))) {
                    NDialog dialog = new NDialog(SettingActivity.this);
                    dialog.setTitle("").setTitleColor(Color.parseColor("#000000")).setTitleSize(21).setTitleCenter(false)
                            .setMessageCenter(false).setMessage(getString(R.string.join_qq_group) + "," + qqGroup).setMessageSize(18).setMessageColor(Color.parseColor("#000000")).setNegativeButtonText(getString(R.string.cancel)).setPositiveButtonText(getString(R.string.copy_qq_group)).setButtonCenter(false).setButtonSize(14).setOnConfirmListener(new NDialog.OnConfirmListener() {
                        @Override
                        public void onClick(int which) {
                            // A which value of 1 copies qqGroup to the clipboard and shows a
                            // toast; any other value does nothing here.
                            if (which == 1) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(qqGroup);
                                Toast.makeText(SettingActivity.this, getResources().getString(R.string.cpoy_to_clipborad), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).create(100, 2).show();
                }
            }
        }).create(300, 2).show();
    }

    /**
     * 启动问卷界面
     */
    private void startWenJuanActivity() {

        // The success callback is registered after present. When it fires, the flag update and the
        // result dialog are delayed 500 ms by a post on feedBackIv, which runs them on the UI
        // thread.
        WenJuanActivity.present(this);
        WenJuanActivity.setOnSuccessPresent(new WenJuanActivity.WenjuanSuccessPresent() {
            @Override
            public void onSuccessfulPresent(WenJuanActivity obj) {
                feedBackIv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reached only after a successful survey: setting the survey flag makes
                        // later onResume calls keep the plain icon.
                        SPUtil.putSurveyDot(true);
                        wenJuanIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_questionnaire02));
                        NDialog dialog = new NDialog(SettingActivity.this);
                        dialog.setTitle(getString(R.string.submit_success))
                                .setTitleColor(Color.parseColor("#000000"))
                                .setTitleSize(21)
                                .setTitleCenter(false)
                                .setMessageCenter(false)
                                .setMessage(getString(R.string.survey_success_message))
                                .setMessageSize(18)
                                .setMessageColor(Color.parseColor("#000000"))
                                .setPositiveTextColor(Color.parseColor("#ff0000"))
                                .setButtonCenter(false)
                                .setButtonSize(14)
                                .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                    @Override
                                    public void onClick(int which) {

                                    }
                                })
                                .create(100, 1)
                                .show();
                    }
                }, 500);

            }
        });

    }

    /**
     * Reads versionName from the package manager; if the lookup throws, the stack trace is printed
     * and the fixed string "2.3" is returned.
     */
    public String getVersion() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "2.3";
    }

    /**
     * 分享APP
     */
    public void shareAPP() {
        // The shared text is the share message immediately followed by the app name, with no
        // separator between them.
        Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
        shareAppIntent.setType("text/*");
        shareAppIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_share_app_message) + getString(R.string.app_name));
        startActivity(shareAppIntent);
    }

    /**
     * On API 21 and up, clears the translucent bar flags, lets content lay out under the status
     * and navigation bars, and paints both bars with main_color. Below 21, only the title bar is
     * removed.
     */
    private void hideStatusBar() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            // Needed for setStatusBarColor and setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_color));
            window.setNavigationBarColor(getResources().getColor(R.color.main_color));
        }
    }
}
