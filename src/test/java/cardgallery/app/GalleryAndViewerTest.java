/*
 * Covers a theme's card gallery and the viewer a card tap opens, both built with Robolectric after
 * AppHost.server(). openGallery writes a config JSON into the preferences, with the cards-list URL
 * put into CONFIG, then builds the gallery from the theme id and title extras; the controller is
 * kept so a test can pause, resume or destroy the activity later. texts and cellTexts flatten each
 * grid cell into its message and fancy-text strings joined by "|", so whole grids compare as
 * lists. The tests check that a destroyed gallery clears the shared CardDataManager listener, the
 * tabs, search and saved-card menu items, and the viewer's paging and Back handling.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.dorlaren.CardRecord;
import bys.activities.CardViewerSliderActivity;
import bys.activities.CardsGalleryActivity;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import mbc.tools.finance.greetingcardsgallery.R;

/** The cards gallery of a theme, the card viewer, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAndViewerTest {

    /**
     * Only %s is a format specifier here, so String.format fills the cards URL and leaves every
     * ${imgid} placeholder as written.
     */
    private static final String CONFIG = "{\"theme\":\"http://127.0.0.1:8765/theme?q=\","
            + "\"bckthumb\":\"http://127.0.0.1:8765/img/bckthumb/${imgid}.png\","
            + "\"bckfull\":\"http://127.0.0.1:8765/img/bckfull/${imgid}.png\","
            + "\"clpthumb\":\"http://127.0.0.1:8765/img/clpthumb/${imgid}.png\","
            + "\"clpfull\":\"http://127.0.0.1:8765/img/clpfull/${imgid}.png\",\"cards\":\"%s\"}";
    /**
     * Taken from AppHost.prefs() in setUp; the tests write config and read stored keywords through
     * it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        prefs = AppHost.prefs();
    }

    /**
     * Set by openGallery or directly by a test; each assignment replaces the previous activity's
     * controller.
     */
    private ActivityController<CardsGalleryActivity> controller;

    private CardsGalleryActivity openGallery(String theme, String title, String cardsUrl) {
        // commit() writes synchronously, so the config is in place before the gallery is built and
        // reads it.
        prefs.edit().putString("pref_last_updated_card_id", String.format(CONFIG, cardsUrl)).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardsGalleryActivity.class)
                .putExtra("extra_card_theme_id", theme).putExtra("extra_card_theme_title", title);
        // setup() runs create, start and resume before the gallery is returned.
        controller = Robolectric.buildActivity(CardsGalleryActivity.class, intent).setup();
        return controller.get();
    }

    private static List<String> texts(View view, List<String> into) {
        // && binds tighter than ||, so a view counts when it is a TextView with either of the two
        // ids.
        if (view instanceof TextView && view.getId() == R.id.txtMessage || view instanceof TextView && view.getId() == R.id.txtFTextView) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Recurses depth-first, so strings come out in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static List<String> cellTexts(GridView grid) {
        List<String> all = new ArrayList<>();
        // Builds a fresh cell per position with no recycled view; a cell with two texts yields for
        // example "Happy Birthday|Many happy returns".
        for (int i = 0; i < grid.getAdapter().getCount(); i++) all.add(String.join("|", texts(grid.getAdapter().getView(i, null, grid), new ArrayList<>())));
        return all;
    }

    @Test
    public void aGalleryLeftIsLetGoByTheSharedDataManager() throws Exception {
        // This gallery gets neither a title extra nor a config written by openGallery.
        controller = Robolectric.buildActivity(CardsGalleryActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardsGalleryActivity.class)
                .putExtra("extra_card_theme_id", "birthday")).setup();
        // Drives the activity all the way to onDestroy.
        controller.pause().stop().destroy();
        java.lang.reflect.Field listener = app.cards.CardDataManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // The singleton's private listener field must be null once the gallery is destroyed.
        assertNull(listener.get(app.cards.CardDataManager.getInstance(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void themeTapOpensTabsOfThumbnailsFromAssetsThenServerWithSearch() throws Exception {
        CardsGalleryActivity gallery = openGallery("birthday", "Birthday", "http://127.0.0.1:8765/cards?");
        assertEquals("Birthday", ((Toolbar) gallery.findViewById(R.id.mainToolBar)).getTitle());
        TabLayout tabs = gallery.findViewById(R.id.mainTabLayout);
        assertEquals("Portrait", tabs.getTabAt(0).getText());
        assertEquals("Landscape", tabs.getTabAt(1).getText());
        GridView grid = ((ViewPager) gallery.findViewById(R.id.mainViewPager)).getChildAt(0).findViewById(R.id.gridviewCardThumbnails);
        // The first tab must reach three cells; the result of AppHost.settle is what is asserted.
        assertTrue(AppHost.settle(() -> grid.getAdapter().getCount() == 3));
        assertEquals(List.of("Cake and candles", "Happy Birthday|Many happy returns", "Have a sweet day"), cellTexts(grid));

        Menu menu = ((Toolbar) gallery.findViewById(R.id.mainToolBar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // A query set without submitting already filters the grid to the one matching card.
        search.setQuery("sweet", false);
        assertEquals(List.of("Have a sweet day"), cellTexts(grid));
        // With no saved cards the Saved Cards and Reminders items both stay hidden.
        assertFalse(menu.findItem(R.id.mnuSavedCards).isVisible());
        assertFalse(menu.findItem(R.id.mnuReminders).isVisible());

        // a saved birthday card makes its menu item show on return
        TheApp.getCardDataSource().loadUserPrefs("tester");
        CardRecord saved = new CardRecord();
        saved.category = "birthday";
        saved.data = "{\"Orientation\":1}";
        saved.thumbnail = new byte[0];
        TheApp.getCardDataSource().insertCard(42L, 1, saved);
        // Pausing and resuming makes the gallery look at saved cards again, so the menu item shows
        // without rebuilding the activity.
        controller.pause().resume();
        assertTrue(menu.findItem(R.id.mnuSavedCards).isVisible());
        // The inserted card does not make the Reminders item show.
        assertFalse(menu.findItem(R.id.mnuReminders).isVisible());

        search.setQuery("xyzzy", false);
        // Leaving with Back stores the query "xyzzy" under the theme id "birthday" in
        // pref_keyword_sroew_crd.
        gallery.onBackPressed();
        assertTrue(new JSONObject(prefs.getString("pref_keyword_sroew_crd", "{}")).getJSONObject("birthday").has("xyzzy"));
    }

    @Test
    public void cardTapShowsItInTheViewerWithItsTextsStickerAndBackground() throws Exception {
        CardsGalleryActivity gallery = openGallery("birthday", "Birthday", "http://127.0.0.1:8765/cards?");
        GridView grid = ((ViewPager) gallery.findViewById(R.id.mainViewPager)).getChildAt(0).findViewById(R.id.gridviewCardThumbnails);
        AppHost.settle(() -> grid.getAdapter().getCount() == 3);
        // Taps position 1 of the three cards.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(4, open.getIntExtra("opened_from", 0));

        CardViewerSliderActivity viewer = Robolectric.buildActivity(CardViewerSliderActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.Mypager);
        // The viewer pages through all three cards of the tab and opens at the tapped position.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Reads the pager's first child view.
        View page = pager.getChildAt(0);
        ImageView background = page.findViewById(R.id.imgBackground);
        // The background image must receive a drawable, which may arrive after setup.
        assertTrue(AppHost.settle(() -> background.getDrawable() != null));
        // The page shows the same two texts as its gallery cell.
        assertEquals(List.of("Happy Birthday", "Many happy returns"), texts(page, new ArrayList<>()));
        assertNotNull(((ImageView) page.findViewById(R.id.layoutCardItemsContainer).findViewById(R.id.imgThumbnail)));

        viewer.findViewById(R.id.imgToolRightArrow).performClick();
        // Right arrow moves one page forward; two left presses then go from 2 to 0.
        assertEquals(2, pager.getCurrentItem());
        viewer.findViewById(R.id.imgToolLeftArrow).performClick();
        viewer.findViewById(R.id.imgToolLeftArrow).performClick();
        assertEquals(0, pager.getCurrentItem());

        // on a small screen Back first hides the toolbar, then leaves
        viewer.onBackPressed();
        // Idles the main looper for a second so work posted by Back runs before the toolbar is
        // checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(((bys.customviews.toolbar.CardSliderToolbarView) viewer.findViewById(R.id.cardSliderViewerToolbar)).isToolbarHidden());
        // The first Back only hides the toolbar; the activity stays open until the second.
        assertFalse(viewer.isFinishing());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }
}
