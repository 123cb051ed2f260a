/* Stand-in for the ads service's reward (see StandInAdService). */
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the real getAmount and getType.
 */
public interface RewardItem {
}
