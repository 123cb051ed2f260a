/* Stand-in for the ads service's interstitial ad (see StandInAdService). */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandInAdService;

public class InterstitialAd {

    private FullScreenContentCallback callback;

    /**
     * Context, ad unit id and request are ignored, unlike the real load.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        StandInAdService.load(new InterstitialAd(), loadCallback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback value) {
        callback = value;
    }

    public void show(Activity activity) {
        StandInAdService.show(activity, callback, null);
    }
}
