/*
 * Rewarded ad contract: load one, check readiness, then show.
 */
package com.ralrevan.blazstar;

public interface IRewardAd {

    boolean isReady();

    void showAd();

    void loadRewardAd();
}
