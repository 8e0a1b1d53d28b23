/* Stand-in for Google Mobile Ads (not served): plain, never fills, so the app's no-ad paths run. See README. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void loadAd(AdRequest request) {
        // Always reports a failed load with "No fill" on the view's thread, unlike the real
        // AdView, which requests an ad.
        if (listener != null) post(() -> listener.onAdFailedToLoad(new LoadAdError("No fill")));
    }
}
