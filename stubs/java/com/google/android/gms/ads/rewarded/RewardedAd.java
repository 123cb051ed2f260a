/* Stand-in for the ads service's rewarded ad (see StandInAdService). */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdService;

public class RewardedAd {

    private FullScreenContentCallback callback;

    /**
     * Context, ad unit id and request are ignored, unlike the real load.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        StandInAdService.load(new RewardedAd(), loadCallback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback value) {
        callback = value;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        StandInAdService.show(activity, callback, rewardListener);
    }
}
