/* Stand-in for Google Mobile Ads (not served): plain, never fills, so the app's no-ad paths run. See README. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
