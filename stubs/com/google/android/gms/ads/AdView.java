/*
 * Stand-in for the banner view of Google Mobile Ads, an ad service that is not rebuilt here: an
 * empty View that can sit in a layout; loadAd reaches no ad server and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, unlike Google Mobile Ads, which requests and displays an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
