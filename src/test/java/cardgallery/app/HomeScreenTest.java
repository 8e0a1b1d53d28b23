/*
 * Covers the launcher screen built with Robolectric after AppHost.server(): its title and drawer
 * version, the theme grid filled first from the bundle and then from the server, the caching of
 * the server config and timestamp, and the posting of a token. The search test filters themes,
 * stores an unmatched query as a theme keyword, then seeds nine message keywords so that a theme
 * tap in a second launch posts all ten and clears both stores. rowTitle and serverHas are the
 * shared helpers for reading grid rows and polling server paths.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import bys.activities.CardsGalleryActivity;
import bys.activities.HtmlInfoActivity;
import bys.activities.MainActivity;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mbc.tools.finance.greetingcardsgallery.R;

/** Start, server config and theme refresh, theme search and keywords. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        prefs = AppHost.prefs();
    }

    /**
     * Builds a row view for the position without a recycled view and reads its file-name text.
     */
    private static String rowTitle(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.txtFileName)).getText().toString();
    }

    @Test
    public void launcherShowsTitleVersionAndBundledThemes() throws Exception {
        MainActivity activity = AppHost.launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title is compared exactly, spaces included.
        assertEquals(" Gallery    v 3.5", toolbar.getTitle().toString());
        NavigationView drawer = activity.findViewById(R.id.navigation_drawer);
        assertEquals("Version 3.5", ((TextView) drawer.getHeaderView(0).findViewById(R.id.txtVersion)).getText().toString());

        GridView grid = activity.findViewById(R.id.gridPlayList);
        // At least seven themes come from the bundle before any server reply.
        assertTrue(grid.getAdapter().getCount() >= 7);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) titles.add(rowTitle(grid, i));
        // the undated themes keep the bundle's order
        assertTrue(titles.toString(), titles.indexOf("Birthday") < titles.indexOf("Anniversary")
                && titles.indexOf("Anniversary") < titles.indexOf("Thank You"));
        ImageView icon = grid.getAdapter().getView(titles.indexOf("Birthday"), null, grid).findViewById(R.id.imgThemeItemClipart);
        // The Birthday row must already have its clipart icon.
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void serverConfigIsCachedThemesRefreshedAndTokenPosted() throws Exception {
        MainActivity activity = AppHost.launch();
        GridView grid = activity.findViewById(R.id.gridPlayList);
        // the server's list has an eighth theme
        assertTrue(AppHost.settle(() -> grid.getAdapter().getCount() == 8));
        JSONObject config = new JSONObject(prefs.getString("pref_last_updated_card_id", "{}"));
        assertEquals("http://127.0.0.1:8765/theme?q=", config.getString("theme"));
        // The server config and its theme timestamp are cached in the preferences.
        assertEquals("2", prefs.getString("pref_ThemeInfoTimeStamp", ""));
        // Polls until the token file holds the expected prefix; serverHas turns read failures into
        // false.
        assertTrue(AppHost.settle(() -> serverHas("db/FCMTokens/a1b2c3d4e5f60718.json", "standin-")));

        // The FAQ drawer item starts HtmlInfoActivity, with the page URL taken from the server
        // config.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_drawer)).getMenu().findItem(R.id.mnuFAQ));
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlInfoActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/pages/faq.html", faq.getStringExtra("web_url"));

        TheApp.getDataStore().checkAdminLevel("admin");
        // The admin level becomes 1 once the server answers for the user "admin".
        assertTrue(AppHost.settle(() -> TheApp.getDataStore().getAdminLevel() == 1));
    }

    @Test
    public void searchFiltersThemesAndKeywordsAreStoredThenPosted() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.gridPlayList);
        // Waits for the server's eighth theme so the filter runs over the full list.
        AppHost.settle(() -> grid.getAdapter().getCount() == 8);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        search.setQuery("santa", false);
        // "santa" matches only the Christmas theme.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Christmas", rowTitle(grid, 0));
        search.setQuery("zebra", false);
        assertEquals(0, grid.getAdapter().getCount());
        // Back stores the unmatched query with a count of 1 under pref_keyword_sroew_thm.
        activity.onBackPressed();
        assertEquals(1, new JSONObject(prefs.getString("pref_keyword_sroew_thm", "{}")).getInt("zebra"));

        // nine more stored searches make ten entries, enough to be posted on a theme tap
        prefs.edit().putString("pref_keyword_sroew_msg", "{\"a1\":1,\"a2\":1,\"a3\":1,\"a4\":1,\"a5\":1,"
                + "\"a6\":1,\"a7\":1,\"a8\":1,\"a9\":1}").commit();
        MainActivity second = AppHost.launch();
        GridView secondGrid = second.findViewById(R.id.gridPlayList);
        // Tapping the first theme is what triggers the keyword post.
        secondGrid.performItemClick(secondGrid, 0, 0);
        Intent gallery = shadowOf(second).getNextStartedActivity();
        assertEquals(CardsGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery intent carries a non-empty theme id.
        assertFalse(gallery.getStringExtra("extra_card_theme_id").isEmpty());
        // Once posted, the theme keywords are reset to an empty object.
        assertTrue(AppHost.settle(() -> "{}".equals(prefs.getString("pref_keyword_sroew_thm", ""))));
        String posted = AppHost.serverGet("db/Hints/v35.json");
        // The posted hints hold keywords from both stores, theme and message.
        assertTrue(posted, posted.contains("\"zebra\":1") && posted.contains("\"a9\":1"));
        // The message store no longer holds the posted keywords either.
        assertFalse(prefs.getString("pref_keyword_sroew_msg", "").contains("a1"));
    }

    private static boolean serverHas(String path, String text) {
        try {
            // Any failure to read the path counts as absent, so a poll can keep trying instead of
            // failing the test.
            return AppHost.serverGet(path).contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
