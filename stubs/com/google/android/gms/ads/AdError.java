/* Stand-in for Google Mobile Ads (not served): plain, never fills, so the app's no-ad paths run. See README. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;
    public AdError(String message) { this.message = message; }
    public String getMessage() { return message; }
}
