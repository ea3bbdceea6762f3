/*
 * Stand-in for the ad request of Google Mobile Ads, an ad service that is not rebuilt here: it
 * carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
