/*
 * Shows a purchase description screen; the activity only inflates its layout and has no logic of
 * its own.
 */
package com.tallavel.livewallpaper.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tallavel.livewallpaper.R;

public class PurchaseDescriptionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_description);
    }
}
