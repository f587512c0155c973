/*
 * Survey screen opened through present(). A caller registers a static callback beforehand. On
 * submit with an answer chosen, the callback runs once with this activity, is cleared, and the
 * screen closes. Leaving by back runs no callback and leaves it registered.
 */
package com.tallavel.livewallpaper.settingcommon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tallavel.livewallpaper.R;

/**
 * 问卷调查: 选择答案后提交, 通知调用者并关闭
 */
public class WenJuanActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity and keeps whatever it references alive until it is used
     * or replaced.
     */
    private static WenjuanSuccessPresent successPresent;

    private RadioGroup answerRg;

    public static void present(Activity activity) {
        activity.startActivity(new Intent(activity, WenJuanActivity.class));
    }

    public static void setOnSuccessPresent(WenjuanSuccessPresent present) {
        successPresent = present;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenjuan);
        answerRg = findViewById(R.id.wenjuan_answer_rg);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.wenjuan_titlebar_iv_back) {
            finish();
        } else if (id == R.id.wenjuan_submit_btn) {
            // -1 means no radio button in the group is checked.
            if (answerRg.getCheckedRadioButtonId() == -1) {
                Toast.makeText(this, R.string.wenjuan_no_answer, Toast.LENGTH_SHORT).show();
                return;
            }
            if (successPresent != null) {
                // The callback receives this activity before finish is called, so it can still use
                // it as a Context.
                successPresent.onSuccessfulPresent(this);
                //用过即清除, 不再持有调用的界面
                successPresent = null;
            }
            finish();
        }
    }

    public interface WenjuanSuccessPresent {
        void onSuccessfulPresent(WenJuanActivity obj);
    }
}
