/*
 * Static helpers that let tests act as the device host. server() prepares fresh server and app
 * state and runs first in each test. launch and openViewer start screens, and answer and
 * cropPicked play the activities started for a result. serverGet and serverPut read and write the
 * server over HTTP, and settle pumps the main looper until a condition holds.
 */
package cardgallery.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import bys.activities.CardViewerSliderActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.cards.CardDataManager;
import standin.StandInServer;

/** The host's part for the tests: the stand-in server, the launcher intent, and waiting for the app. */
public final class AppHost {

    /**
     * No instances; every member is static.
     */
    private AppHost() {}

    /**
     * A fresh stand-in server state and a fresh CardDataManager for each test, on a device with its
     * storage mounted and the storage permission granted. FileProvider forgets the folders of the
     * test before, as each test has its own.
     */
    public static StandInServer server() throws IOException {
        // Mounted storage and the granted write permission let the app's storage code run.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // start returns a server on PORT, and reset then clears whatever earlier tests stored.
        StandInServer server = StandInServer.start();
        server.reset();
        try {
            // Clearing the private static singleton makes the next use build a new
            // CardDataManager.
            Field instance = CardDataManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // FileProvider caches its path roots, so the cache is cleared to pick up this test's
            // folders.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once instead of leaving old state behind.
            throw new AssertionError(e);
        }
        return server;
    }

    /** Starts the activity that the manifest's launcher intent names, as the host does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws ClassNotFoundException {
        // Finds the launcher activity the way the system does, so the test follows any change of
        // main screen.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cast is unchecked, so the caller's T must match the launcher class, or using the
        // result throws ClassCastException.
        Class<T> main = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    /** What the stand-in server holds at a path, e.g. "db/FCMTokens.json". */
    public static String serverGet(String path) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + StandInServer.PORT + "/" + path).openStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body, and an empty body gives "". An error status makes openStream throw an
            // IOException.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** The app's preferences file. */
    public static android.content.SharedPreferences prefs() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Mode 0 is private mode; the file name comes from the AppIdentifier string.
        return app.getSharedPreferences(app.getString(mbc.tools.finance.greetingcardsgallery.R.string.AppIdentifier), 0);
    }

    /** The server's config as the app caches it, so screens find it at once. */
    public static void useServerConfig() throws IOException {
        // Copies the raw body of the config path into the preference key
        // pref_last_updated_card_id, committed synchronously.
        prefs().edit().putString("pref_last_updated_card_id", serverGet("db/MediaServersV35/0.json")).commit();
    }

    /** The viewer on a theme's bundled cards, opened as the gallery opens it (opened_from 4). */
    public static org.robolectric.android.controller.ActivityController<CardViewerSliderActivity> openViewer(
            String cardsAsset, int index) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        return openViewer(new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/main/assets/DefaultCards/" + cardsAsset)), "UTF-8")), index);
    }

    /** The viewer on a card list {"ids": [...], "data": {...}}. */
    public static org.robolectric.android.controller.ActivityController<CardViewerSliderActivity> openViewer(
            org.json.JSONObject cards, int index) throws Exception {
        // Caches the config again, so the viewer finds it even when only server() ran before.
        useServerConfig();
        // TheApp.appConfig receives the data object, while the intent carries only the ids and the
        // cards_data flag.
        TheApp.appConfig = cards.getJSONObject("data");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardViewerSliderActivity.class)
                .putExtra("opened_from", 4).putExtra("card_theme_id", "birthday").putExtra("card_orientation", 1)
                .putExtra("theme_title", "Birthday").putExtra("cards_ids", cards.getJSONArray("ids").toString())
                .putExtra("cards_data", true).putExtra("card_index", index);
        // Returns the controller after setup, so the caller can drive further lifecycle steps or
        // call get().
        return Robolectric.buildActivity(CardViewerSliderActivity.class, intent).setup();
    }

    /** Picks an item of a popup menu through the owner's own listener, as a tap on it does. */
    public static void pickMenuItem(Object owner, String listenerField, int menuRes, int itemId) throws Exception {
        Field field = owner.getClass().getDeclaredField(listenerField);
        field.setAccessible(true);
        // A throwaway framework PopupMenu, anchored to a bare view, only supplies real MenuItems
        // from the menu resource.
        android.widget.PopupMenu popup = new android.widget.PopupMenu(RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication()));
        popup.getMenuInflater().inflate(menuRes, popup.getMenu());
        Object listener = field.get(owner);
        // getMethod finds the public onMenuItemClick on the listener's runtime class, and
        // setAccessible lets it be invoked even when that class is a non-public anonymous class.
        java.lang.reflect.Method click = listener.getClass().getMethod("onMenuItemClick", android.view.MenuItem.class);
        click.setAccessible(true);
        click.invoke(listener, popup.getMenu().findItem(itemId));
        // Runs posted main-thread work so the test can see the effects of the pick.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the activity that caller started for a result, lets done say when it is ready, and
     * hands its answer back to caller, as the host does.
     */
    public static <T extends Activity> T answer(Activity caller, Class<T> type, java.util.function.Consumer<T> act) {
        // Takes the next activity the caller started for a result; if another class was started,
        // the test fails.
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(caller).getNextStartedActivityForResult();
        if (!started.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + started.intent);
        }
        T callee = Robolectric.buildActivity(type, started.intent).setup().get();
        act.accept(callee);
        // Waits up to 3 s for the callee to finish, then delivers its result code and intent to
        // the caller.
        settle(callee::isFinishing);
        org.robolectric.Shadows.shadowOf(caller).receiveResult(started.intent,
                org.robolectric.Shadows.shadowOf(callee).getResultCode(), org.robolectric.Shadows.shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
        return callee;
    }

    /** A picture file, as a camera or the gallery gives one. */
    public static android.net.Uri picture(int width, int height) throws IOException {
        java.io.File file = java.io.File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap saved as PNG; the quality value is ignored for PNG.
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(file);
    }

    /** The cropper as the user works it: it asks for a picture, gets one and crops it. */
    public static void cropPicked(Activity caller) {
        // The cropper itself starts a picker for a result, and answering that with a 60×90 picture
        // lets the cropper go on to finish.
        answer(caller, com.theartofdev.edmodo.cropper.CropImageActivity.class, cropper -> {
            try {
                org.robolectric.Shadows.shadowOf(cropper).receiveResult(
                        org.robolectric.Shadows.shadowOf(cropper).getNextStartedActivityForResult().intent,
                        Activity.RESULT_OK, new Intent().setData(picture(60, 90)));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Puts a file into the stand-in server's storage, e.g. "storage/users/ann/Sv/1.json". */
    public static void serverPut(String path, String body) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + "/" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // Any status other than 200 is raised as an IOException that names the path.
        if (c.getResponseCode() != 200) throw new IOException("PUT " + path + ": " + c.getResponseCode());
    }

    /** Runs the main looper while the network answers, until done says so (or 3 s pass). */
    public static boolean settle(BooleanSupplier done) {
        // The deadline is 3 s of wall-clock time. The condition is checked after each idle, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            try {
                // The pause lets background threads deliver their responses to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // False means the condition never held within the 3 s.
        return false;
    }
}
