/* Stand-in for the ads service's full-screen callback (see StandInAdService). */
package com.google.android.gms.ads;

/**
 * Lacks the real class's onAdClicked and onAdImpression.
 */
public class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
