/*
 * Stand-in for the mobile ads service, which is not served here: no network, no real ads. Loads
 * answer later on the main looper with a new ad, or with "no fill" while a test has switched that
 * on; a shown ad runs its full-screen sequence on the main looper.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public final class StandInAdService {

    /** How long a shown ad stays on screen before it is dismissed. */
    public static final long SHOW_MILLIS = 1000;

    private static boolean noFill = false;
    private static boolean userSkips = false;

    private StandInAdService() {
    }

    /** For tests only: while on, every load fails with "no fill". */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    /** For tests only: while on, the user closes a rewarded ad before the reward. */
    public static void setUserSkips(boolean value) {
        userSkips = value;
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Nothing is fetched: the caller makes the ad object, and the answer arrives on a later
     * main-looper turn.
     */
    public static <AdT> void load(final AdT ad, final AdLoadCallback<AdT> callback) {
        mainHandler().post(new Runnable() {
            public void run() {
                if  (noFill)
                    callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "stand-in"));
                else
                    callback.onAdLoaded(ad);
            }
        });
    }

    /**
     * Shown, then after SHOW_MILLIS the reward (when a listener is given and the user does not
     * skip) and the dismissal. A finishing activity can't show an ad.
     */
    public static void show(Activity activity, final FullScreenContentCallback callback, final OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback cb = callback != null ? callback : new FullScreenContentCallback();
        if  (activity == null || activity.isFinishing()) {
            mainHandler().post(new Runnable() {
                public void run() {
                    cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad can't be shown without an activity.", "stand-in"));
                }
            });
            return;
        }
        mainHandler().post(new Runnable() {
            public void run() {
                cb.onAdShowedFullScreenContent();
            }
        });
        // Unlike the real service, the ad dismisses itself after SHOW_MILLIS with no user action,
        // and the reward hangs only on the userSkips flag.
        mainHandler().postDelayed(new Runnable() {
            public void run() {
                if  (rewardListener != null && !userSkips)
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                cb.onAdDismissedFullScreenContent();
            }
        }, SHOW_MILLIS);
    }
}
