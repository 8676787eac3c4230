/*
 * Holds one interstitial ad behind static methods. Constructing a popup makes it the shared
 * instance. After that, loadInterstitial requests an ad, showInterstitial shows it only once it is
 * loaded, and closing a shown ad requests the next one. Every static method does nothing or
 * returns false until a popup has been constructed.
 */
package com.galmevia.dailypixel.AppUtil.MyAds;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Wraps the single interstitial ad. The last constructed popup is kept in a static field.
 */
public class DesktopAdmobPopup {

    private static DesktopAdmobPopup instance;
    private InterstitialAd mInterstitialAd;
    /**
     * Set when a load fails and cleared at the start of each new request, so it reports only the
     * latest attempt.
     */
    private boolean isLastFailed = false;

    public DesktopAdmobPopup(Context context) {
        instance = this;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                isLastFailed = true;
            }

            @Override
            public void onAdClosed() {
                // The shown ad is used up, so the next one is requested.
                loadInterstitial();
            }
        });
    }

    public static void loadInterstitial() {
        if (instance == null) {
            return;
        }
        instance.isLastFailed = false;
        instance.mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static boolean isInterstitialAdLoaded() {
        return instance != null && instance.mInterstitialAd.isLoaded();
    }

    public static void showInterstitial() {
        if (isInterstitialAdLoaded()) {
            instance.mInterstitialAd.show();
        }
    }

    public static boolean isLastFailed() {
        return instance != null && instance.isLastFailed;
    }
}
