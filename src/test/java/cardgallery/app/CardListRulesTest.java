/*
 * Checks how the card grid lists cards: CardGridAdapter's text search, what CardsGalleryActivity
 * shows for a theme with no bundled cards, and for a theme with a cached server list. setUp stores
 * a config whose cards URL is loopback port 1, where no server is expected to answer. So the
 * bundled or cached list each test sees is never replaced by fresh server data.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import app.grid.CardGridAdapter;
import bys.activities.CardsGalleryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mbc.tools.finance.greetingcardsgallery.R;

/** The card list's search, the bundled fallback list and the cached list of a theme. */
@RunWith(RobolectricTestRunner.class)
public class CardListRulesTest {

    /**
     * Config JSON stored under pref_last_updated_card_id; the thumbnail templates keep the
     * ${imgid} placeholder for the adapter to fill in.
     */
    private static final String UNREACHABLE = "{\"theme\":\"t\",\"cards\":\"http://127.0.0.1:1/cards?\",\"bckthumb\":\"t/${imgid}\",\"clpthumb\":\"c/${imgid}\"}";
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        prefs = AppHost.prefs();
        // commit() writes synchronously, so the activities built later in each test already read
        // this config.
        prefs.edit().putString("pref_last_updated_card_id", UNREACHABLE).commit();
    }

    /**
     * Builds the gallery for one theme, using the same id as extra and title, and returns the
     * thumbnail grid found only inside the ViewPager's first page.
     */
    private GridView portraitGrid(String theme) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardsGalleryActivity.class)
                .putExtra("extra_card_theme_id", theme).putExtra("extra_card_theme_title", theme);
        CardsGalleryActivity gallery = Robolectric.buildActivity(CardsGalleryActivity.class, intent).setup().get();
        return ((ViewPager) gallery.findViewById(R.id.mainViewPager)).getChildAt(0).findViewById(R.id.gridviewCardThumbnails);
    }

    @Test
    public void searchMatchesCardTextsAcrossPunctuationAndBlankShowsAll() throws Exception {
        // Three cards are parsed: a and b carry message texts, while c has only a background id.
        CardGridAdapter adapter = new CardGridAdapter(RuntimeEnvironment.getApplication(), 100, 160, 1);
        adapter.parseCards(new JSONObject("{\"a\":{\"bckimageid\":\"b1\",\"FancyTexts\":[{\"strMessageText\":\"Happy-Birthday.\"}]},"
                + "\"b\":{\"bckimageid\":\"b2\",\"FancyTexts\":[{\"strMessageText\":\"Get well\"}]},\"c\":{\"bckimageid\":\"b3\"}}"));
        adapter.setData(new JSONArray("[\"a\",\"b\",\"c\"]"), "t/${imgid}", "c/${imgid}");
        // "happy birthday" matches "Happy-Birthday.", so case, the hyphen and the final period are
        // not counted; only card a matches, which puts it at position 0.
        assertEquals(1, adapter.applyFilter("happy birthday"));
        assertEquals("a", adapter.getIdAt(0));
        // a card without texts never matches
        assertEquals(0, adapter.applyFilter("b3"));
        // A blank query reports 0 from applyFilter, yet the count afterwards is 3: all cards are
        // shown again.
        assertEquals(0, adapter.applyFilter("  "));
        assertEquals(3, adapter.getCount());

        // Even with null data the adapter answers "0" for position 0.
        adapter.setData(null, "t/${imgid}", "c/${imgid}");
        assertEquals("0", adapter.getIdAt(0));
    }

    @Test
    public void themeWithoutBundledCardsShowsTheDefaultListAndFilesItsTimestamp() {
        // "thankyou" has no bundled cards, so the default list of two, starting with p1, is shown.
        GridView grid = portraitGrid("thankyou");
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("p1", ((CardGridAdapter) grid.getAdapter()).getIdAt(0));
        // The timestamp key is the prefix plus "p" and the theme id; nothing is filed under a key
        // built from null values.
        assertEquals("1", prefs.getString("pref_CardInfoTimestamppthankyou", ""));
        assertEquals("", prefs.getString("pref_CardInfoTimestampnullnull", ""));
    }

    @Test
    public void cachedServerListReplacesTheBundledOneAndStaysWhenTheServerFails() throws Exception {
        // The cached entry uses the same ids/data shape as a server list and holds the single card
        // zz.
        prefs.edit().putString("pref_CardInfoMasterDatapbirthday",
                "{\"ids\":[\"zz\"],\"data\":{\"zz\":{\"bckimageid\":\"b1\",\"FancyTexts\":[{\"strMessageText\":\"Cached\"}]}}}").commit();
        GridView grid = portraitGrid("birthday");
        // Lets the failing fetch to loopback port 1 run its course; the cached single card must
        // still be the one shown afterwards.
        AppHost.settle(() -> false);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("zz", ((CardGridAdapter) grid.getAdapter()).getIdAt(0));
    }
}
