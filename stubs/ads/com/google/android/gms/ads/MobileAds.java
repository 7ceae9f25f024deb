// Stand-in for the ad service, which no registry here serves: only the members that the app
// calls. A load makes the ad ready at once and tells its listener; show() plays the listener's
// callbacks in order.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /**
     * Does nothing here; the real call initializes the ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
