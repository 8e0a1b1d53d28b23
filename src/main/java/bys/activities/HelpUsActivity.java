/*
 * Shows two buttons that both point at the app's store page. The page address is built from the
 * package name, so it fits any build of the app.
 */
package bys.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import mbc.tools.finance.greetingcardsgallery.R;

/**
 * Asks the user to help the app: rate it in the store, or share it with friends.
 */
public class HelpUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_us_layout);
        final String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();

        findViewById(R.id.btnRateUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the page in whatever app handles the URL; if no app handles it,
                // startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
            }
        });
        findViewById(R.id.btnShareApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.HelpUsShareText) + " " + storeUrl);
                // The chooser lets the user pick the sharing app each time, even when a default
                // exists.
                startActivity(Intent.createChooser(share, getString(R.string.Share)));
            }
        });
    }
}
