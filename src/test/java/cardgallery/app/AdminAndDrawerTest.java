/*
 * Robolectric tests that drive real activities against the local test server. Each test resets the
 * server and caches its config, gains admin level where needed, then clicks menus, dialogs and
 * grid items. It checks both the intents that get started and what the server holds afterwards.
 * Helpers build the themed gallery, make context-menu items that carry a position, count and
 * confirm dialogs, and poll server paths until the network work has landed.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import bys.activities.BackgroundChooserActivity;
import bys.activities.CardViewerSliderActivity;
import bys.activities.CardsGalleryActivity;
import bys.activities.CardsGalleryActivityPublic;
import bys.activities.HelpUsActivity;
import bys.activities.HtmlInfoActivity;
import bys.activities.MainActivity;
import bys.activities.SavedCardListActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mbc.tools.finance.greetingcardsgallery.R;

/** The public cards gallery, the admin actions and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AdminAndDrawerTest {

    /**
     * The application context, used to build intents and read strings.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // The server must be reset before its config is copied into the preferences.
        AppHost.server();
        AppHost.useServerConfig();
        app = RuntimeEnvironment.getApplication();
    }

    private void becomeAdmin() {
        // Asks the data store to check the level for "admin", then runs the looper until
        // getAdminLevel reports 1 or 3 s pass.
        TheApp.getDataStore().checkAdminLevel("admin");
        AppHost.settle(() -> TheApp.getDataStore().getAdminLevel() == 1);
    }

    private CardsGalleryActivity gallery() {
        // Opens the gallery for the birthday theme with create, start and resume already run.
        return Robolectric.buildActivity(CardsGalleryActivity.class, new Intent(app, CardsGalleryActivity.class)
                .putExtra("extra_card_theme_id", "birthday").putExtra("extra_card_theme_title", "Birthday")).setup().get();
    }

    private static RoboMenuItem contextItem(int id, int position) {
        // An anonymous RoboMenuItem whose menu info reports the given list position, as a long
        // press on that grid cell would; its target view is null and its row id is 0.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    /** A pick in the gallery's long-press menu, which the activity hands to both tabs: one confirmation. */
    private static void longPressPick(CardsGalleryActivity gallery, int id, int position) {
        // Counting dialogs before and after proves that only one tab answers, even though both
        // tabs receive the pick.
        int shown = ShadowDialog.getShownDialogs().size();
        gallery.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(id, position));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean serverHas(String path, String text) {
        try {
            // Any failure, such as an error status for a missing path, counts as false, so settle
            // keeps polling. An empty text turns this into a check that the path exists.
            return AppHost.serverGet(path).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void publicGalleryGroupsPreviewsByBackgroundAndOpensAGroup() throws Exception {
        // Before the user becomes admin, the gallery's toolbar has no public-cards item.
        assertTrue(((Toolbar) gallery().findViewById(R.id.mainToolBar)).getMenu().findItem(R.id.mnuPublicCards) == null);
        becomeAdmin();
        CardsGalleryActivity gallery = gallery();
        shadowOf(gallery).clickMenuItem(R.id.mnuPublicCards);
        // The menu item only starts the public gallery, so the next lines build the real activity
        // from the started intent.
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CardsGalleryActivityPublic.class.getName(), open.getComponent().getClassName());

        CardsGalleryActivityPublic publicGallery = Robolectric.buildActivity(CardsGalleryActivityPublic.class, open).setup().get();
        // The pager's first child view holds a tab's thumbnail grid.
        GridView previews = ((ViewPager) publicGallery.findViewById(R.id.mainViewPager)).getChildAt(0).findViewById(R.id.gridviewCardThumbnails);
        // The server's cards fall into two background groups, so the grid shows two previews.
        assertTrue(AppHost.settle(() -> previews.getAdapter() != null && previews.getAdapter().getCount() == 2));
        // two cards share background b1, so its preview comes first
        assertEquals("b1", ((app.grid.CardGridAdapter) previews.getAdapter()).getIdAt(0));
        // Clicking position 1 opens the second group. The viewer gets that group's single card f3
        // as a one-element id list, starting at index 0, with opened_from set to 5.
        previews.performItemClick(previews, 1, 1);
        assertTrue(AppHost.settle(() -> shadowOf(publicGallery).peekNextStartedActivity() != null));
        Intent viewer = shadowOf(publicGallery).getNextStartedActivity();
        assertEquals(5, viewer.getIntExtra("opened_from", 0));
        assertEquals("[\"f3\"]", viewer.getStringExtra("cards_ids"));
        assertEquals(0, viewer.getIntExtra("card_index", -1));
        // Building the viewer from that intent gives a pager of exactly one page, showing the
        // first card.
        CardViewerSliderActivity cards = Robolectric.buildActivity(CardViewerSliderActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) cards.findViewById(R.id.Mypager)).getAdapter().getCount());
        assertEquals(0, ((ViewPager) cards.findViewById(R.id.Mypager)).getCurrentItem());
    }

    @Test
    public void adminPublishesAndDeletesCardsFromTheViewerAndTheGallery() throws Exception {
        becomeAdmin();
        // Opens the viewer at the first of the bundled birthday portrait cards.
        CardViewerSliderActivity viewer = AppHost.openViewer("cards_p_birthday.js", 0).get();
        // Entering the editor and backing out returns to the viewer, where the admin menu button
        // must then be visible.
        viewer.findViewById(R.id.layoutToolbuttonEdit).performClick();
        viewer.onBackPressed();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnAdminContextMenu).getVisibility());

        // Publishing uploads the card's thumbnail and adds its entry, with background b1 and
        // orientation 1, to the server's portrait birthday list.
        AppHost.pickMenuItem(viewer, "adminMenuListener", R.menu.context_menu_cardviewerslider_admin, R.id.mnuPublish);
        assertTrue(AppHost.settle(() -> serverHas("storage/cards/Thumbs/bp1.jpg", "")
                && serverHas("cards?&orientation=p&category=birthday", "\"bp1\":{\"bckimageid\":\"b1\",\"Orientation\":1")));

        // Delete asks for confirmation first, and only after OK does the entry leave the server
        // list.
        AppHost.pickMenuItem(viewer, "adminMenuListener", R.menu.context_menu_cardviewerslider_admin, R.id.mnuDelete);
        confirm();
        assertTrue(AppHost.settle(() -> !serverHas("cards?&orientation=p&category=birthday", "\"bp1\"")));

        // the gallery's long-press menu: add to the site, delete on the server, delete
        CardsGalleryActivity gallery = gallery();
        GridView grid = ((ViewPager) gallery.findViewById(R.id.mainViewPager)).getChildAt(0).findViewById(R.id.gridviewCardThumbnails);
        // Waits for the grid to fill with two cards; by then both tab fragments exist in the
        // fragment manager.
        AppHost.settle(() -> grid.getAdapter().getCount() == 2);
        assertEquals(2, gallery.getSupportFragmentManager().getFragments().size());
        longPressPick(gallery, R.id.mnuAddOrUpdateCardToFreeandro, 0);
        confirm();
        // Adding to the site opens a web page whose URL ends with the card's orientation and id.
        // Fetching that path from functions/ onwards shows that the server recorded the card.
        String addPage = shadowOf(gallery).getNextStartedActivity().getStringExtra("web_url");
        assertTrue(addPage.endsWith("orientation=p&cardid=bp3"));
        assertTrue(AppHost.serverGet(addPage.substring(addPage.indexOf("functions/"))).contains("added"));
        longPressPick(gallery, R.id.mnuDeleteCardFromFreeandro, 0);
        confirm();
        // Deleting from the site opens the delete page for the same card in HtmlInfoActivity.
        Intent deletePage = shadowOf(gallery).getNextStartedActivity();
        assertEquals(HtmlInfoActivity.class.getName(), deletePage.getComponent().getClassName());
        assertTrue(deletePage.getStringExtra("web_url").endsWith("delete_card.php?cardid=bp3"));
        // The plain delete targets the second cell and removes that card's entry from the theme's
        // card info file.
        longPressPick(gallery, R.id.mnuDeleteCard, 1);
        confirm();
        assertTrue(AppHost.settle(() -> !serverHas("storage/cards/CardInfo/birthday_p.json", "\"bp2\"")));
    }

    @Test
    public void adminRenewsThemesAndDeletesCatalogImages() throws Exception {
        becomeAdmin();
        MainActivity main = AppHost.launch();
        // Renew opens a web page on the server's theme path, and fetching that path returns the
        // renewed message.
        shadowOf(main).clickMenuItem(R.id.action_renew_theme);
        Intent renew = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8765/theme?q=RENEW_THEME_DATA", renew.getStringExtra("web_url"));
        assertTrue(AppHost.serverGet("theme?q=RENEW_THEME_DATA").contains("renewed"));

        BackgroundChooserActivity chooser = Robolectric.buildActivity(BackgroundChooserActivity.class, new Intent(app, BackgroundChooserActivity.class)
                .putExtra("card_orientation_type", 1).putExtra("card_theme_id", "birthday")).setup().get();
        GridView thumbs = chooser.findViewById(R.id.gridviewThumbnails);
        AppHost.settle(() -> thumbs.getAdapter().getCount() == 3);
        // A context item with id 0 on the first thumbnail opens the delete page for background b1.
        // After that page is fetched, the background list no longer names b1.
        chooser.onContextItemSelected(contextItem(0, 0));
        String page = shadowOf(chooser).getNextStartedActivity().getStringExtra("web_url");
        assertEquals("http://127.0.0.1:8765/mother/delete_background.php?imgkey=b1", page);
        assertTrue(AppHost.serverGet("mother/delete_background.php?imgkey=b1").contains("Deleted b1"));
        assertFalse(AppHost.serverGet("bcklist").contains("\"b1\""));
    }

    @Test
    public void drawerOpensSavedCardsRemindersDisclaimerAndHelpUs() throws Exception {
        MainActivity main = AppHost.launch();
        // A condition that is never true makes settle run the looper for the full 3 s, which lets
        // the startup network work finish.
        AppHost.settle(() -> false);
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigation_drawer)).getMenu();
        // Pairs of a drawer item and the ExtraType that SavedCardListActivity should receive.
        int[][] items = {{R.id.mnuSavedCards, 1}, {R.id.mnuReminders, 2}};
        for (int[] item : items) {
            main.onNavigationItemSelected(drawer.findItem(item[0]));
            Intent list = shadowOf(main).getNextStartedActivity();
            assertEquals(SavedCardListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(item[1], list.getIntExtra("ExtraType", 0));
        }
        main.onNavigationItemSelected(drawer.findItem(R.id.mnuDisclaimer));
        Intent disclaimer = shadowOf(main).getNextStartedActivity();
        // The disclaimer opens the server's policy page in HtmlInfoActivity, with the title
        // Disclaimer.
        assertEquals("http://127.0.0.1:8765/pages/policy.html", disclaimer.getStringExtra("web_url"));
        assertEquals("Disclaimer", Robolectric.buildActivity(HtmlInfoActivity.class, disclaimer).setup().get().getActionBar().getTitle());
        assertTrue(AppHost.serverGet("pages/policy.html").contains("Disclaimer"));

        main.onNavigationItemSelected(drawer.findItem(R.id.mnuHelpUs));
        Intent help = shadowOf(main).getNextStartedActivity();
        HelpUsActivity helpUs = Robolectric.buildActivity(HelpUsActivity.class, help).setup().get();
        assertEquals(app.getString(R.string.HelpUs), helpUs.getActionBar().getTitle());
        helpUs.findViewById(R.id.btnRateUs).performClick();
        Intent rate = shadowOf(helpUs).getNextStartedActivity();
        // Rate us opens the store page for this package through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("id=" + app.getPackageName()));
        helpUs.findViewById(R.id.btnShareApp).performClick();
        Intent share = shadowOf(helpUs).getNextStartedActivity();
        // Share goes through a chooser, which carries the real send intent as EXTRA_INTENT, with
        // the package name in its text.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
    }
}
