/*
 * Wraps one rewarded ad for the MAME4droid activity, serving as its own full-screen callback and
 * reward listener. loadRewardAd requests an ad, stores it and reports it through onRewardLoaded,
 * retrying three seconds after each failed load. showAd clears the reward flag and shows the
 * stored ad; onUserEarnedReward sets the flag, and dismissal passes it to onReward. As soon as an
 * ad shows it is dropped and the next one starts loading, while the shared app-open flag holds off
 * app-open ads until dismissal.
 */
package com.ralrevan.blazstar;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class CustomRewardAd extends FullScreenContentCallback implements OnUserEarnedRewardListener, IRewardAd {

    private MAME4droid activity;

    private String adId;

    private static final String TAG = "CustomRewardAd";

    private RewardedAd rewardedAd;

    /**
     * True only if the user earned the reward during the current showing.
     */
    private boolean hasReward;


    /**
     * A single reused instance lets removeCallbacks cancel a queued retry before a new one is
     * posted.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadRewardAd();
        }
    };

    public CustomRewardAd(MAME4droid activity, String adId) {
        this.activity = activity;
        this.adId = adId;
        this.hasReward = false;

    }


    @Override
    public boolean isReady() {
        // Non-null only between a successful load and the moment that ad is shown or fails.
        return (rewardedAd != null);
    }

    @Override
    public void showAd() {
        if (isReady()) {
            // Cleared before showing so a reward from an earlier ad is not reported for this one.
            hasReward = false;
            rewardedAd.show(activity, this);
        }
    }


    @Override
    public void onAdShowedFullScreenContent() {
        Log.d(TAG, "Ad was shown.");
        // Each ad shows once, so the reference is dropped and the next load starts while this ad
        // is still on screen.
        rewardedAd = null;
        loadRewardAd();
        activity.onRewardShown(this);
        AppOpenManager.isShowingAd = true;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.e(TAG, "Ad failed to show.");
        // The ad is dropped, the next one is loaded and the game goes on without a reward.
        rewardedAd = null;
        loadRewardAd();
        activity.onReward(false);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d(TAG, "Ad was dismissed.");
        // Reports true only when onUserEarnedReward ran before the user closed the ad.
        activity.onReward(hasReward);
        AppOpenManager.isShowingAd = false;
    }

    @Override
    public void loadRewardAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, adId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        rewardedAd = null;
                        // Retry loading after a short delay.
                        activity.getHandler().removeCallbacks(runnable);
                        activity.getHandler().postDelayed(runnable, 3000);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d(TAG, "Ad was loaded.");
                        // Routes shown, failed and dismissed events for this ad back to the
                        // overrides above.
                        rewardedAd.setFullScreenContentCallback(CustomRewardAd.this);
                        activity.onRewardLoaded(CustomRewardAd.this);
                    }
                });
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        hasReward = true;
    }

}
