package cardgallery.app;

import android.app.Activity;
import android.content.Intent;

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
