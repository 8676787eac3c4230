// Stand-in for the ad SDK's reward (an ad service, not rebuilt here): the stand-in grants none.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
