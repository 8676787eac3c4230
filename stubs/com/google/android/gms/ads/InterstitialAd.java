// Stand-in for the ad SDK's interstitial ad (an ad service, not rebuilt here): every load reports
// that no ad filled it, so it is never loaded and never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.reportNoFill(mListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
