/* Stand-in for Google Mobile Ads (not served): plain, never fills, so the app's no-ad paths run. See README. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdLoaded(InterstitialAd ad) {}
}
