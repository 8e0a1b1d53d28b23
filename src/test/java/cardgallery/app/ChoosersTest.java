/*
 * Exercises each chooser from the card editor end to end. setUp opens the viewer on the first
 * bundled birthday card and enters edit mode. Each test picks an editor context-menu item, then
 * uses AppHost.answer to act inside the chooser, cropper or maker that opens. Finally it reads the
 * card JSON that the shown fragment exports. Results are applied asynchronously, so the checks
 * wait with AppHost.settle where needed.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.customviews.ftextview.FEditText;
import app.fragments.CardViewerFragment;
import bys.activities.BackgroundChooserActivity;
import bys.activities.BackgroundMakerActivity;
import bys.activities.CannedTextChooserActivity;
import bys.activities.CardViewerSliderActivity;
import bys.activities.ClipartChooserActivity;
import bys.activities.ClipartMakerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mbc.tools.finance.greetingcardsgallery.R;

/** The background chooser, the clipart chooser, the canned texts and the two makers. */
@RunWith(RobolectricTestRunner.class)
public class ChoosersTest {

    private CardViewerSliderActivity viewer;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        viewer = AppHost.openViewer("cards_p_birthday.js", 0).get();
        // Edit mode comes before any editor menu item is picked.
        viewer.findViewById(R.id.layoutToolbuttonEdit).performClick();
    }

    /**
     * The viewer's first fragment is taken as the card being edited.
     */
    private CardViewerFragment fragment() {
        return (CardViewerFragment) viewer.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Parses toCardData().data; a JSONException becomes an AssertionError, so card() declares no
     * checked exception and can run inside settle conditions.
     */
    private JSONObject card() {
        try {
            return new JSONObject(fragment().toCardData().data);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Picks an item from context_menu_editor_main through the fragment's menuItemClickListener, as
     * a tap on the editor menu would.
     */
    private void menu(int item) throws Exception {
        AppHost.pickMenuItem(fragment(), "menuItemClickListener", R.menu.context_menu_editor_main, item);
    }

    /**
     * Clicks the action view of btnChooseFromGallery in the chooser's toolbar menu, which leads on
     * to a picked picture.
     */
    private static void pickFromMenuButton(Activity chooser) {
        ((Toolbar) chooser.findViewById(R.id.mainToolBar)).getMenu().findItem(R.id.btnChooseFromGallery).getActionView().performClick();
    }

    @Test
    public void backgroundPickedFromTheCatalogByCategory() throws Exception {
        menu(R.id.mnuChangeBase);
        AppHost.answer(viewer, BackgroundChooserActivity.class, chooser -> {
            GridView thumbs = chooser.findViewById(R.id.gridviewThumbnails);
            // Three birthday backgrounds must load before searching.
            assertTrue(AppHost.settle(() -> thumbs.getAdapter().getCount() == 3));
            ((SearchView) chooser.findViewById(R.id.widSearchBox)).setQuery("chr", false);
            // The "chr" search leaves one category; tapping it lists christmas's backgrounds.
            GridView categories = chooser.findViewById(R.id.gridCategoryList);
            assertEquals(1, categories.getAdapter().getCount());
            categories.performItemClick(categories, 0, 0);
            // christmas's own background, then the common one
            assertEquals(2, thumbs.getAdapter().getCount());
            // Waits until both thumbnails exist as child views, so getChildAt(1) is not null.
            AppHost.settle(() -> thumbs.getChildCount() == 2);
            // The second thumbnail is the common background, which must end up as b4 on the card.
            thumbs.performItemClick(thumbs.getChildAt(1), 1, 1);
        });
        assertTrue(AppHost.settle(() -> "b4".equals(card().optString("bckimageid"))));
    }

    @Test
    public void backgroundFromTheGalleryIsCroppedMadeAndApplied() throws Exception {
        menu(R.id.mnuChangeBase);
        // Gallery path: the chooser's gallery button, then the crop of the picked picture, then
        // the background maker.
        AppHost.answer(viewer, BackgroundChooserActivity.class, ChoosersTest::pickFromMenuButton);
        AppHost.cropPicked(viewer);
        AppHost.answer(viewer, BackgroundMakerActivity.class, maker -> {
            View done = maker.findViewById(R.id.imgDone);
            // imgDone is clicked only after it turns visible, once the maker is ready.
            assertTrue(AppHost.settle(() -> done.getVisibility() == View.VISIBLE));
            done.performClick();
        });
        JSONObject card = card();
        // A made background is stored as base64, and the catalog id is dropped rather than kept
        // beside it.
        assertTrue(card.toString(), card.has("bckimagebase64") && !card.has("bckimageid"));
    }

    @Test
    public void webImageSearchPickIsCroppedAndApplied() throws Exception {
        menu(R.id.mnuChangeBase);
        AppHost.answer(viewer, BackgroundChooserActivity.class, chooser -> {
            WebView web = chooser.findViewById(R.id.webViewImageSearch);
            // A mailto link goes through the WebViewClient first; its return value is not checked.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:x");
            // Hand-built WebResourceRequest for a main-frame GET with a gesture, pointing at an
            // image on loopback port 8765.
            android.webkit.WebResourceRequest tap = new android.webkit.WebResourceRequest() {
                public android.net.Uri getUrl() { return android.net.Uri.parse("http://127.0.0.1:8765/img/web/sunset.jpg"); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
            };
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap);
            // The cropper is answered without any action inside it.
            AppHost.answer(chooser, com.theartofdev.edmodo.cropper.CropImageActivity.class, cropper -> { });
        });
        // The picked web image reaches the card as bckimagebase64 once the chain has finished.
        assertTrue(AppHost.settle(() -> card().has("bckimagebase64")));
    }

    @Test
    public void stickerPickedFromTheCatalogAndFromAClippedPicture() throws Exception {
        menu(R.id.mnuAddSticker);
        AppHost.answer(viewer, ClipartChooserActivity.class, chooser -> {
            GridView thumbs = chooser.findViewById(R.id.gridviewThumbnails);
            // birthday's cliparts, then the common shapes
            assertTrue(AppHost.settle(() -> thumbs.getAdapter().getCount() == 4));
            ((SearchView) chooser.findViewById(R.id.widSearchBox)).setQuery("lov", false);
            // The "lov" search leaves a single theme in the category list.
            GridView themes = chooser.findViewById(R.id.gridCategoryList);
            assertEquals(1, themes.getAdapter().getCount());
            // The first thumbnail is picked; it must arrive as clipart c1.
            thumbs.performItemClick(thumbs.getChildAt(0), 0, 0);
        });
        // The newest sticker is the last entry of Cliparts.
        JSONObject sticker = card().getJSONArray("Cliparts").getJSONObject(card().getJSONArray("Cliparts").length() - 1);
        assertEquals("c1", sticker.getString("imageid"));
        // a moderate size, the card visible around it
        assertTrue(sticker.toString(), sticker.getDouble("percWidth") < 0.6 && sticker.getDouble("percHeight") < 0.6);

        // Second sticker, this time from a picture: gallery button, crop, then the clipart maker.
        menu(R.id.mnuAddSticker);
        AppHost.answer(viewer, ClipartChooserActivity.class, ChoosersTest::pickFromMenuButton);
        AppHost.cropPicked(viewer);
        AppHost.answer(viewer, ClipartMakerActivity.class, maker -> {
            // Default mask 2 is chosen and given time to apply before the clip.
            maker.findViewById(R.id.btnDefaultMask2).performClick();
            AppHost.settle(() -> false);
            maker.findViewById(R.id.btnClipImage).performClick();
        });
        // A clipped picture is stored inline as imagebase64 rather than as a catalog id.
        assertTrue(card().getJSONArray("Cliparts").toString().contains("imagebase64"));
    }

    @Test
    public void cannedTextsFromTheBundleThenTheServerWithTabsAndSearch() throws Exception {
        menu(R.id.mnuAddText);
        AppHost.answer(viewer, CannedTextChooserActivity.class, chooser -> {
            GridView texts = chooser.findViewById(R.id.gridTextList);
            // two bundled birthday texts first, then the server's four
            assertTrue(AppHost.settle(() -> texts.getAdapter().getCount() == 4));
            // The btnHeader tab is chosen before searching, and the search below runs within it.
            chooser.findViewById(R.id.btnHeader).performClick();
            SearchView search = (SearchView) ((Toolbar) chooser.findViewById(R.id.mainToolBar)).getMenu().findItem(R.id.action_search).getActionView();
            // "hi " with a trailing space still finds two texts; position 1 is "Hi everyone".
            search.setQuery("hi ", false);
            assertEquals(2, texts.getAdapter().getCount());
            texts.performItemClick(texts, 1, 1);
        });
        // The added text is the container's fourth child, index 3, after the card's own items.
        FEditText added = (FEditText) ((ViewGroup) viewer.findViewById(R.id.layoutCardItemsContainer)).getChildAt(3);
        assertEquals("Hi everyone", added.getText());
    }
}
