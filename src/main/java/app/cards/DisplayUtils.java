/*
 * Reads layout facts from the context's current configuration, display metrics and package info.
 * Each method is a stateless static lookup, so its result follows rotation or a resized window at
 * the moment of the call.
 */
package app.cards;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Screen and package facts that the screens size their grids by.
 */
public class DisplayUtils {

    /**
     * Configuration.SCREENLAYOUT_SIZE_SMALL to _XLARGE.
     */
    public static int getDisplaySize(Context context) {
        // Masking keeps only the size bits of screenLayout and drops the long-screen and
        // layout-direction bits packed into the same int.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * 1 for a tablet (smallest width of 600dp or more), 0 for a phone.
     */
    public static int getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
    }

    /**
     * A third of the screen width in pixels.
     */
    public static int getColumnWidth(Context context) {
        // Integer division drops the remainder: 1080 pixels give 360, and so do 1081 and 1082.
        return context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    /**
     * 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
