/*
 * Loads a landscape app-open ad and tries to show it whenever an activity in the application
 * starts. The constructor registers the manager for application-wide activity lifecycle callbacks,
 * so onActivityStarted records the current activity and calls showAdIfAvailable. fetchAd issues at
 * most one load at a time, and its callback stores the ad together with the time it loaded. An ad
 * counts as available for under four hours after loading. Once it is dismissed or fails to show it
 * is dropped and a new load begins. The static isShowingAd flag is also set by the reward ad code,
 * so no app-open ad appears over a rewarded one.
 */
package com.ralrevan.blazstar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "SplashHandler";


    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MAMEApplication myApplication;

    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;

    /**
     * Wall-clock milliseconds when the held ad finished loading, 0 before any load, used for the
     * four-hour expiry.
     */
    private long loadTime = 0;

    /**
     * Marks a pending request; both load callbacks clear it, so calls made meanwhile return
     * without a second request.
     */
    private boolean isLoading = false;

    /**
     * Public and static so other full-screen ads can raise it; while true, showAdIfAvailable shows
     * nothing.
     */
    public static boolean isShowingAd = false;

    public AppOpenManager(MAMEApplication myApplication) {
        this.myApplication = myApplication;
        // After this, the lifecycle methods below run for every activity of the application, not
        // just one screen.
        this.myApplication.registerActivityLifecycleCallbacks(this);
    }

    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }
        if (isLoading) {
            return;
        }


        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        Log.i(TAG, "onAdLoaded");
                        appOpenAd = ad;
                        // This timestamp is what wasLoadTimeLessThanNHoursAgo measures against.
                        loadTime = (new Date()).getTime();
                        isLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        isLoading = false;
                        Log.i(TAG, "onAdFailedToLoad:" + loadAdError);
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, MAMEApplication.openId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, loadCallback);

        // Set after load() is issued; a later callback resets it whether the load succeeds or
        // fails.
        isLoading = true;
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * @param numHours The max allowed hours since the app open ad was loaded
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: loaded at 1,000,000 ms and checked at 15,400,000 ms gives 14,400,000, exactly 4
        // × 3,600,000, so for numHours 4 the comparison is false and the limit is exclusive.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        // The null test comes first, so an ad that was never loaded or was dropped is unavailable
        // regardless of loadTime.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void onActivityCreated(Activity activity,
                                  Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
        // Kept so showAdIfAvailable has an activity to present the ad over.
        currentActivity = activity;
        Log.i(TAG, "onActivityStarted");
        // Every activity start attempts a show, so both returning to the app and opening a new
        // screen can trigger an ad.
        showAdIfAvailable();
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    public void onActivityPaused(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
        // Cleared whichever activity is destroyed; it is set again on the next start or resume.
        currentActivity = null;
    }

    public boolean showAdIfAvailable() {
        // Shows only when no full-screen ad is already on screen and a fresh ad is held.
        if (!isShowingAd && isAdAvailable()) {
            Log.i(TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // Lowering the flag here lets the next activity start show the newly
                            // fetched ad.
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // An ad that failed to show is dropped and a fresh one is fetched.
                            appOpenAd = null;
                            // This path leaves isShowingAd unchanged, since the ad never reached
                            // the screen.
                            Log.i(TAG, "" + adError);
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
            return true;
        }

        Log.i(TAG, "Can not show ad 1.");
        // Requests a new ad; fetchAd returns early if one is already held or a load is still
        // pending, so repeated calls are harmless.
        fetchAd();
        return false;
    }


}
