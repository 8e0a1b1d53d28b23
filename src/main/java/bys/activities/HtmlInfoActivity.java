/*
 * Shows the web page named by the web_url extra in a zoomable WebView, titles the screen from
 * web_title, and requests a banner ad when the pref_show_ads preference allows it.
 */
package bys.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import cardgallery.app.TheApp;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import mbc.tools.finance.greetingcardsgallery.R;

public class HtmlInfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        WebView webView = (WebView) findViewById(R.id.WebView01);
        webView.getSettings().setBuiltInZoomControls(true);

        Intent iWeb = getIntent();

        // Without web_url the WebView stays empty.
        if (iWeb.hasExtra("web_url")) {
            String strUrl = iWeb.getStringExtra("web_url");
            Log.v("", "Loading Url " + strUrl);
            webView.loadUrl(strUrl);
        }

        if (iWeb.hasExtra("web_title")) {
            setTitle(iWeb.getStringExtra("web_title"));
        }

        AdView mAdView = (AdView) findViewById(R.id.adViewAbout);

        // The ad view is hidden before any request is made.
        mAdView.setVisibility(View.GONE);

        // Ads are requested unless the preference is false; an unset preference counts as true
        // through the passed fallback.
        if (TheApp.getPrefsHelper().getBoolean("pref_show_ads", Boolean.TRUE)) {

            // Initialization runs with an empty completion callback, and the ad request is sent
            // without waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        }
    }
}
