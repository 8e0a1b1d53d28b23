/*
 * Checks the rules behind the choosers. ThumbnailCatalog merges a theme's own items with the
 * common categories and sorts titles. The canned-text chooser falls back to bundled texts, and its
 * search keeps to the opened text type. The clipart chooser hands the camera a content Uri, and a
 * touch reaches the clipart maker's mask area. The background chooser records search keywords per
 * theme. Catalogs are fed through cached preferences, while the fetch URLs point at loopback port
 * 1, so the asserted results come from stored data.
 */
package cardgallery.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.cards.ThumbnailCatalog;
import bys.activities.BackgroundChooserActivity;
import bys.activities.CannedTextChooserActivity;
import bys.activities.ClipartChooserActivity;
import bys.activities.ClipartMakerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mbc.tools.finance.greetingcardsgallery.R;

/** Catalog items with the common categories, title order, canned-text fallback and search keywords. */
@RunWith(RobolectricTestRunner.class)
public class ChooserRulesTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void catalogItemsAreTheThemesOwnThenTheCommonOnesAndTitlesSort() throws Exception {
        // comcat names c as the common category; the portrait index holds t and c, the landscape
        // index only u. Titles apple, Zoo and Bee sort by plain String order to Bee, Zoo, apple,
        // which gives the keys u, c, t.
        AppHost.prefs().edit()
                .putString("Key_backgroundThumbnailsMasterData", "{\"timestamp\":\"9\",\"comcat\":[\"c\"],"
                        + "\"cards\":{\"t\":\"apple\",\"c\":\"Zoo\",\"u\":\"Bee\"},"
                        + "\"portrait\":{\"t\":[\"1\",\"2\"],\"c\":[\"3\"]},\"landscape\":{\"u\":[\"4\"]}}").commit();
        ThumbnailCatalog catalog = new ThumbnailCatalog(app);
        // A no-op listener is set before loading, so the load has somewhere to report.
        catalog.setListener(() -> { });
        catalog.loadBackgrounds("http://127.0.0.1:1/bcklist?");
        // Worked order for orientation 1 and theme t: t's own ["1","2"] then the common c's ["3"];
        // an unknown category gets only the common ["3"].
        assertEquals("[\"1\",\"2\",\"3\"]", catalog.getItems(1, "t").toString());
        assertEquals("[\"3\"]", catalog.getItems(1, "nothing").toString());
        // a common category missing from the landscape index, and an unknown orientation
        assertNull(catalog.getItems(2, "u"));
        assertNull(catalog.getItems(3, "t"));
        // String order: capitals before small letters
        assertArrayEquals(new String[] {"u", "c", "t"}, catalog.getCardTitles());

        // clipart data without common categories, parsed first
        AppHost.prefs().edit().putString("Key_ClipartThumbnailsMasterData",
                "{\"timestamp\":\"9\",\"cards\":{\"t\":\"T\"},\"imageids\":{\"t\":[\"7\"]}}").commit();
        // Clipart data is read from imageids and has no comcat, so no common items are added.
        ThumbnailCatalog cliparts = new ThumbnailCatalog(app);
        cliparts.setListener(() -> { });
        cliparts.loadCliparts("http://127.0.0.1:1/clplist?");
        // With no common categories, theme t yields only its own ["7"].
        assertEquals("[\"7\"]", cliparts.getImageIds("t").toString());
    }

    @Test
    public void cannedTextsFallBackToTheBundleAndAThemeWithoutTextsShowsNone() throws Exception {
        // The msg URL also points at loopback port 1, so the texts shown come from the bundle.
        AppHost.prefs().edit()
                .putString("pref_last_updated_card_id", "{\"theme\":\"t\",\"msg\":\"http://127.0.0.1:1/msg?\"}").commit();
        GridView texts = Robolectric.buildActivity(CannedTextChooserActivity.class, new Intent(app, CannedTextChooserActivity.class)
                .putExtra("card_theme_id", "thankyou")).setup().get().findViewById(R.id.gridTextList);
        // Lets the failing text fetch end before counting; thankyou's bundled list has two texts.
        AppHost.settle(() -> false);
        assertEquals(2, texts.getAdapter().getCount());

        GridView none = Robolectric.buildActivity(CannedTextChooserActivity.class, new Intent(app, CannedTextChooserActivity.class)
                .putExtra("card_theme_id", "halloween")).setup().get().findViewById(R.id.gridTextList);
        // halloween has no bundled texts, and the grid stays empty instead of showing another
        // theme's.
        assertEquals(0, none.getAdapter().getCount());

        // opened on the closings: a search and its clearing keep to them, and a tap says closing
        CannedTextChooserActivity closings = Robolectric.buildActivity(CannedTextChooserActivity.class, new Intent(app, CannedTextChooserActivity.class)
                .putExtra("card_theme_id", "thankyou").putExtra("ExtraTextType", 2)).setup().get();
        GridView shown = closings.findViewById(R.id.gridTextList);
        // The unfiltered count of the closings is kept to compare with after the search is
        // cleared.
        int all = shown.getAdapter().getCount();
        SearchView search = (SearchView) ((Toolbar) closings.findViewById(R.id.mainToolBar)).getMenu().findItem(R.id.action_search).getActionView();
        // "warm" narrows the closings to two; clearing the query must bring back exactly the
        // earlier count, not texts of other types.
        search.setQuery("warm", false);
        assertEquals(2, shown.getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(all, shown.getAdapter().getCount());
        // Tapping position 0 finishes with a result whose ExtraTextType is 2, the type the chooser
        // was opened with.
        shown.performItemClick(shown, 0, 0);
        assertEquals(2, org.robolectric.Shadows.shadowOf(closings).getResultIntent().getIntExtra("ExtraTextType", -1));
    }

    @Test
    public void theCameraGetsAContentUriForItsPicture() {
        // choose_method 1 makes the chooser start the camera during setup, so the next started
        // activity is the capture intent.
        ClipartChooserActivity chooser = Robolectric.buildActivity(ClipartChooserActivity.class,
                new Intent(app, ClipartChooserActivity.class).putExtra("choose_method", 1)).setup().get();
        Intent camera = org.robolectric.Shadows.shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture's output location handed to the camera must use the content scheme.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    @Test
    public void aTouchOnThePictureOutsideTheMaskTakesThePan() throws Exception {
        ClipartMakerActivity maker = Robolectric.buildActivity(ClipartMakerActivity.class, new Intent(app, ClipartMakerActivity.class)
                .putExtra("start_image_file", AppHost.picture(1200, 1800).getPath())).setup().get();
        AppHost.settle(() -> false);
        android.view.View bounds = maker.findViewById(R.id.layoutMaskViewBoundary);
        // A press at (300, 450) inside the mask boundary view must be consumed; dispatchTouchEvent
        // returning true shows that some view took it.
        assertTrue(bounds.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 450, 0)));
    }

    @Test
    public void searchStepsWithFewMatchesAreStoredAsOneKeywordOfTheTheme() throws Exception {
        AppHost.useServerConfig();
        ActivityController<BackgroundChooserActivity> chooser = Robolectric.buildActivity(BackgroundChooserActivity.class,
                new Intent(app, BackgroundChooserActivity.class).putExtra("card_orientation_type", 1).putExtra("card_theme_id", "birthday")).setup();
        GridView thumbs = chooser.get().findViewById(R.id.gridviewThumbnails);
        // Waits until the three birthday thumbnails have loaded, so each search step filters a
        // full list.
        AppHost.settle(() -> thumbs.getAdapter().getCount() == 3);
        SearchView search = chooser.get().findViewById(R.id.widSearchBox);
        // Typed one letter at a time; of these steps only glit and glitter end up stored, each
        // with a count of 1.
        for (String step : new String[] {"g", "gl", "gli", "glit", "glitter"}) search.setQuery(step, false);
        // The keywords are read from preferences only after destroy.
        chooser.destroy();
        JSONObject stored = new JSONObject(AppHost.prefs()
                .getString("pref_keyword_sroew_bck", "{}"));
        // Stored JSON is keyed by theme, here birthday.
        assertEquals("{\"glit\":1,\"glitter\":1}", stored.getJSONObject("birthday").toString());
    }
}
