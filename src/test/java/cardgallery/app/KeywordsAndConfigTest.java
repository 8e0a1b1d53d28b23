/*
 * Calls the keyword counter, the keyword store and the shared CardDataManager directly, with no
 * activity on screen. countKeyword folds each typed search step into the longest word typed;
 * storeThemeKeywords adds counts into the preference store, and uploadKeywords posts nothing when
 * there are fewer than ten. The config test reads the cached config through load() and its
 * listener, then checks that listenRouter reads the server entry only when the stored router
 * timestamp differs.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.cards.CardDataManager;
import app.cards.KeywordsUploader;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import mbc.tools.finance.greetingcardsgallery.R;

/** Keyword counting and storing, and the caching of the server config. */
@RunWith(RobolectricTestRunner.class)
public class KeywordsAndConfigTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        app = RuntimeEnvironment.getApplication();
        prefs = AppHost.prefs();
    }

    @Test
    public void typedSearchStepsCollapseIntoTheFinalWord() throws Exception {
        JSONObject counts = new JSONObject();
        // Each step extends the one before, so it replaces the earlier key instead of adding one:
        // the four steps end as a single count for "birth".
        for (String step : new String[] {"bi", "bir", "birt", "birth"}) KeywordsUploader.countKeyword(counts, step);
        assertEquals("{\"birth\":1}", counts.toString());
        // Counting the same word again raises its count to 2.
        KeywordsUploader.countKeyword(counts, "birth");
        // a prefix of a counted word adds nothing
        KeywordsUploader.countKeyword(counts, "bir");
        assertEquals("{\"birth\":2}", counts.toString());
    }

    @Test
    public void storedThemeKeywordsAddUpAndFewerThanTenAreNotPosted() throws Exception {
        KeywordsUploader uploader = new KeywordsUploader(app);
        uploader.storeThemeKeywords(new JSONObject("{\"x\":1}"));
        uploader.storeThemeKeywords(new JSONObject("{\"x\":2,\"y\":1}"));
        // Counts are summed per key: x is 1 + 2 = 3, y is new at 1.
        assertEquals("{\"x\":3,\"y\":1}", prefs.getString("pref_keyword_sroew_thm", ""));

        uploader.uploadKeywords(app.getString(R.string.HintServerUrl));
        // The condition is never true and its result is ignored; the call only lets pending work
        // run before the checks.
        AppHost.settle(() -> false);
        // Two stored keywords are too few to post: the server holds nothing under Hints and the
        // store is kept.
        assertEquals("null", AppHost.serverGet("db/Hints.json"));
        assertEquals("{\"x\":3,\"y\":1}", prefs.getString("pref_keyword_sroew_thm", ""));
    }

    @Test
    public void configComesFromTheCacheFirstAndTheRouterOnlyWhenItChanged() throws Exception {
        AtomicInteger ready = new AtomicInteger();
        CardDataManager manager = CardDataManager.getInstance(app);
        // The listener counts each ready report of the manager.
        manager.setListener(ready::incrementAndGet);

        // cached data without "theme" ends the load with no report and no server call
        prefs.edit().putString("pref_last_updated_card_id", "{\"faq\":\"f\"}").commit();
        manager.load();
        // A cached config without "theme" ends the load with no report.
        assertEquals(0, ready.get());

        prefs.edit().putString("pref_last_updated_card_id", "{\"theme\":\"t\",\"faq\":\"f\"}").commit();
        // The second load follows another AppHost.server() call and a fresh getInstance.
        AppHost.server();
        manager = CardDataManager.getInstance(app);
        manager.setListener(ready::incrementAndGet);
        manager.load();
        // A cached config with "theme" reports ready once, from the cache.
        assertEquals(1, ready.get());
        // Asset names come from the cached config; getAssetName gives "" for 7 here.
        assertEquals("f", manager.getAssetName(12));
        assertEquals("", manager.getAssetName(7));

        // the router's timestamp was seen already: the server entry is not read again
        prefs.edit().putString("pref_router_timestamp", "1").commit();
        AtomicInteger entries = new AtomicInteger();
        TheApp.getDataStore().listenRouter(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                entries.incrementAndGet();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHost.settle(() -> entries.get() > 0);
        // With the timestamp marked as seen, the server entry is never delivered.
        assertEquals(0, entries.get());
        prefs.edit().putString("pref_router_timestamp", "0").commit();
        TheApp.getDataStore().listenRouter(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                entries.incrementAndGet();
                // The delivered entry is the server config, which holds bckfull.
                assertTrue(snapshot.getValue().toString().contains("bckfull"));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        assertTrue(AppHost.settle(() -> entries.get() == 1));
        // Reading the entry replaces the stored timestamp "0" with the router's one.
        assertFalse(prefs.getString("pref_router_timestamp", "").equals("0"));
    }
}
