package cardgallery.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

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

    private AppHost() {}

    /** A fresh stand-in server state and a fresh CardDataManager for each test. */
    public static StandInServer server() throws IOException {
        StandInServer server = StandInServer.start();
        server.reset();
        try {
            Field instance = CardDataManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Starts the activity that the manifest's launcher intent names, as the host does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<T> main = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    /** What the stand-in server holds at a path, e.g. "db/FCMTokens.json". */
    public static String serverGet(String path) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + StandInServer.PORT + "/" + path).openStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** The server's config as the app caches it, so screens find it at once. */
    public static void useServerConfig() throws IOException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(mbc.tools.finance.greetingcardsgallery.R.string.AppIdentifier), 0).edit()
                .putString("pref_last_updated_card_id", serverGet("db/MediaServersV35/0.json")).commit();
    }

    /** The viewer on a theme's bundled cards, opened as the gallery opens it (opened_from 4). */
    public static org.robolectric.android.controller.ActivityController<CardViewerSliderActivity> openViewer(
            String cardsAsset, int index) throws Exception {
        return openViewer(new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/main/assets/DefaultCards/" + cardsAsset)), "UTF-8")), index);
    }

    /** The viewer on a card list {"ids": [...], "data": {...}}. */
    public static org.robolectric.android.controller.ActivityController<CardViewerSliderActivity> openViewer(
            org.json.JSONObject cards, int index) throws Exception {
        useServerConfig();
        TheApp.appConfig = cards.getJSONObject("data");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardViewerSliderActivity.class)
                .putExtra("opened_from", 4).putExtra("card_theme_id", "birthday").putExtra("card_orientation", 1)
                .putExtra("theme_title", "Birthday").putExtra("cards_ids", cards.getJSONArray("ids").toString())
                .putExtra("cards_data", true).putExtra("card_index", index);
        return Robolectric.buildActivity(CardViewerSliderActivity.class, intent).setup();
    }

    /** Picks an item of a popup menu through the owner's own listener, as a tap on it does. */
    public static void pickMenuItem(Object owner, String listenerField, int menuRes, int itemId) throws Exception {
        Field field = owner.getClass().getDeclaredField(listenerField);
        field.setAccessible(true);
        PopupMenu popup = new PopupMenu(RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication()));
        popup.getMenuInflater().inflate(menuRes, popup.getMenu());
        ((PopupMenu.OnMenuItemClickListener) field.get(owner)).onMenuItemClick(popup.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while the network answers, until done says so (or 3 s pass). */
    public static boolean settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}
