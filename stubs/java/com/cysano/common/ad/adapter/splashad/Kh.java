/*
 * Stand-in for the ad SDK entry of the maker's ad library, which is not rebuilt here. There is no ad
 * SDK, so handing the screen over does nothing.
 */
package com.cysano.common.ad.adapter.splashad;

import android.app.Activity;

public class Kh {

    public static void b(Activity activity) {
    }
}
