/*
 * Feedback screen whose clickable views route to onClick. That method either closes the screen or
 * hands the trimmed text to a send chooser as plain text with a subject, then closes.
 */
package com.tallavel.livewallpaper.settingcommon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tallavel.livewallpaper.R;

/**
 * 意见反馈: 写好的内容交给系统的分享选择器发送
 */
public class FeedbackActivity extends AppCompatActivity {

    private EditText contentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEt = findViewById(R.id.feedback_content_et);
    }

    /**
     * Public, with a single View parameter, so the layout can name it in android:onClick.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.feedback_titlebar_iv_back) {
            finish();
        } else if (id == R.id.feedback_submit_btn) {
            submit();
        }
    }

    private void submit() {
        // Trimmed first, so text made only of spaces counts as empty and is refused.
        String content = contentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.feedback_send_by)));
        // Finishes right after launching the chooser, so returning from the chosen app does not
        // land back on this form.
        finish();
    }
}
