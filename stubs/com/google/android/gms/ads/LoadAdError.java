/* Stand-in for Google Mobile Ads (not served): plain, never fills, so the app's no-ad paths run. See README. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) { super(message); }
}
