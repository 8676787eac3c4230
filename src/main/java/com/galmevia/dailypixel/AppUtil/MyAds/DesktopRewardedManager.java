/*
 * Wraps the RewardedVideoAd obtained from MobileAds behind static methods, keeping the last
 * constructed manager in a static instance field. The manager is the ad's listener: it tracks
 * whether a video is loaded, forwards every ad event to an optional outer listener, and shows the
 * ad itself once a load finishes unless it already showed one since the last loadRewardedVideoAd.
 * Load and show requests are posted through a Handler, and the static methods do nothing while no
 * manager exists.
 */
package com.galmevia.dailypixel.AppUtil.MyAds;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class DesktopRewardedManager implements RewardedVideoAdListener {

    private static DesktopRewardedManager instance;
    private static RewardedVideoAd mAd;
    private boolean isRewardedVideoLoaded = false;
    /**
     * Cleared by each loadRewardedVideoAd and set once show is called, so each load auto-shows at
     * most once.
     */
    private boolean isShowed = false;

    private RewardedVideoAdListener rewardedVideoAdListener;
    private Handler handler;

    public DesktopRewardedManager(Context context) {
        // A new manager replaces the static instance and ad, so an older manager's flags and outer
        // listener are no longer reached by the static methods.
        instance = this;

        mAd = MobileAds.getRewardedVideoAdInstance(context);
        if (mAd != null) {
            mAd.setRewardedVideoAdListener(this);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        isRewardedVideoLoaded = true;
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdLoaded();
        }
        // auto show video ads
        if (!isShowed) {
            // showAd posts its work, so the outer listener has already heard of the load when the
            // ad appears.
            showAd();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdOpened();
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoStarted();
        }
        // the loaded video is used up once it starts
        isRewardedVideoLoaded = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdClosed();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewarded(rewardItem);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdLeftApplication();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Along with a started video, a failed load turns isRewardedVideoLoaded false.
        isRewardedVideoLoaded = false;
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(i);
        }
    }

    public static void onResume() {
        if (mAd != null) {
            mAd.resume();
        }
    }

    public static void onPause() {
        if (mAd != null) {
            mAd.pause();
        }
    }

    public static void onDestroy() {
        if (mAd != null) {
            mAd.destroy();
        }

        // mAd stays null until a new manager is built; loads then do nothing and showAd reports a
        // failure with code 0. The instance itself is kept.
        DesktopRewardedManager.mAd = null;
        setRewardedVideoAdListener(null);
    }

    private static Handler getHandler() {
        // Requires instance to be non-null, which every public caller checks first. The Handler
        // binds to the first calling thread's looper, so later posts run on that thread.
        if (instance.handler == null) {
            instance.handler = new Handler();
        }
        return instance.handler;
    }

    public static void loadRewardedVideoAd() {
        if (instance == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mAd != null) {
                    mAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                            new AdRequest.Builder().build());
                    // Reset inside the posted task after loadAd is issued, so the next successful
                    // load triggers the auto-show.
                    instance.isShowed = false;
                }
            }
        });
    }

    public static void showAd() {
        if (instance == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no ad object the outer listener gets a failed-to-load event with code 0; an
                // ad that exists but is not yet loaded is skipped without any callback.
                if (mAd == null) {
                    instance.isRewardedVideoLoaded = false;
                    if (instance.rewardedVideoAdListener != null) {
                        instance.rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(0);
                    }
                } else if (mAd.isLoaded()) {
                    mAd.show();
                    instance.isShowed = true;
                }
            }
        });
    }

    public static boolean isRewardedVideoLoaded() {
        // False before any manager exists.
        return instance == null ? false : instance.isRewardedVideoLoaded;
    }

    public static void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        // Ignored while no manager exists, so a listener set before construction is dropped.
        if (instance != null) {
            instance.rewardedVideoAdListener = rewardedVideoAdListener;
        }
    }
}
