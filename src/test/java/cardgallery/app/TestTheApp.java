/*
 * Puts a fixed ANDROID_ID into secure settings before TheApp's own startup runs, so startup code
 * that reads it finds a value.
 */
package cardgallery.app;

import android.provider.Settings;

/**
 * Robolectric starts this in place of TheApp (same package, "Test" before the name). It gives the
 * device the ANDROID_ID that a real device always has, then starts the app as it is.
 */
public class TestTheApp extends TheApp {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }
}
