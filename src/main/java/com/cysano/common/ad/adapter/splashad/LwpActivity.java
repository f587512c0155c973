/*
 * Shows a full-screen activity with no title bar and passes itself to Kh.b once created, while
 * onBackPressed is left empty so the Back key does nothing.
 */
package com.cysano.common.ad.adapter.splashad;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

public class LwpActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Kh.b(this);
    }

    @Override
    public void onBackPressed() {
        //不响应返回键
    }

}
