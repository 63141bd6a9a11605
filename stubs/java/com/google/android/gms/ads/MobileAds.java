/*
 * Stand-in for Google Mobile Ads: no ad network is reached here. Ads load at once and reward when
 * shown, so the screens behind the ad gate can be used.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
