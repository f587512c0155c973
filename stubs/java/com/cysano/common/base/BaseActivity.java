/*
 * Stand-in for the maker's ad library, which is not rebuilt here: a plain AppCompatActivity with the
 * members its subclasses override and call. No ads are shown.
 */
package com.cysano.common.base;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

public abstract class BaseActivity extends AppCompatActivity {

    /** Where the ad library would put its banner. */
    protected abstract ViewGroup getBannerViewContainer();

    /** The ad library would show an interstitial ad here; there is none. */
    protected void showInterstitialAd() {
    }
}
