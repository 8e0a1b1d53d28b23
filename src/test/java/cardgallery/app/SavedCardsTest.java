/*
 * Drives the saved-cards list activity against the local test server, which setUp seeds with three
 * saved-card JSON files in one user's Sv storage folder. Each test opens the list with ExtraType 1
 * and waits with AppHost.settle for background loading to fill the grid. It then checks sign-in
 * and download, search, opening a card in the viewer, a download that never completes cleanly, and
 * the row menu's clone, rotate, delete and move actions. Results are read both from the grid
 * adapter and from TheApp's CardDataSource, so the screen and the stored rows must agree after
 * each step.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import app.dorlaren.CardDataSource;
import app.fragments.CardListFragment;
import bys.activities.CardViewerSliderActivity;
import bys.activities.SavedCardListActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;

import mbc.tools.finance.greetingcardsgallery.R;

/** The saved cards and reminders list: sign-in, download, list, search and the row menu. */
@RunWith(RobolectricTestRunner.class)
public class SavedCardsTest {

    /**
     * Preferences from AppHost; tests read the stored user id and download markers here, and some
     * write the user id themselves to skip the sign-in screen.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the seeding loop below, because serverPut writes the card
        // files to it.
        AppHost.server();
        AppHost.useServerConfig();
        Context app = RuntimeEnvironment.getApplication();
        prefs = AppHost.prefs();
        String thumbnail;
        // Every seeded card gets the same thumbnail: the picture behind AppHost.picture(30, 50),
        // read through the content resolver and stored as Base64 text inside the card JSON.
        try (InputStream in = app.getContentResolver().openInputStream(AppHost.picture(30, 50))) {
            thumbnail = Base64.encodeToString(in.readAllBytes(), Base64.DEFAULT);
        }
        // The ids become the file names. Two cards share the Birthday title, so only the messages
        // tell all three apart, which the search step relies on.
        long[] ids = {100, 200, 300};
        String[] titles = {"Birthday", "Love", "Birthday"};
        String[] messages = {"First wish", "Second wish", "Third wish"};
        for (int i = 0; i < ids.length; i++) {
            // The category is the title in lower case, and data is a nested JSON object rather
            // than a string, so each file embeds it as structure.
            JSONObject card = new JSONObject().put("category", titles[i].toLowerCase()).put("title", titles[i])
                    .put("message", messages[i]).put("thumbnail", thumbnail).put("schedule", 0).put("reminder_type", 0)
                    .put("data", new JSONObject("{\"Orientation\":1,\"bckimageid\":\"b1\",\"FancyTexts\":[],\"Cliparts\":[]}"));
            // All three files go under the same user's Sv folder, the path the list downloads from
            // once that user is signed in.
            AppHost.serverPut("storage/users/ann/Sv/" + ids[i] + ".json", card.toString());
        }
    }

    /**
     * Reads SavedCardListActivity's private snackbar field by reflection and returns the text on
     * its message view. If no snackbar has been made yet, the field is null and getView throws a
     * NullPointerException.
     */
    private static String snackbar(Activity list) throws Exception {
        Field field = SavedCardListActivity.class.getDeclaredField("snackbar");
        field.setAccessible(true);
        return ((TextView) ((Snackbar) field.get(list)).getView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * Builds a fresh row view for the position with no recycled view and returns the given child's
     * text. The row is never attached, so this checks only what the adapter binds.
     */
    private static String rowText(GridView grid, int position, int id) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    @Test
    public void signInDownloadsTheCardsThenTheListSearchesAndOpensThem() throws Exception {
        // No user is stored yet, so opening the list starts sign-in on its own. The settle call
        // waits until that request for a result appears.
        SavedCardListActivity list = Robolectric.buildActivity(SavedCardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SavedCardListActivity.class).putExtra("ExtraType", 1)).setup().get();
        AppHost.settle(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Auth.GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        // The sign-in result supplies the email and displayName extras. RESULT_OK is what lets the
        // download go ahead.
        shadowOf(list).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "ann@gmail.com").putExtra("displayName", "Ann"));

        GridView grid = list.findViewById(R.id.gridMessageListInFolder);
        // A count of three means every seeded file was downloaded and listed.
        assertTrue(AppHost.settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        // A condition that never holds makes settle run pending work for its whole wait, so the
        // snackbar and preference writes have finished before they are checked.
        AppHost.settle(() -> false);
        assertEquals(list.getString(R.string.DownloadCompleted), snackbar(list));
        // The stored user id is the local part of the address, and the activity title shows it.
        assertEquals("ann", prefs.getString("pref_user_email", ""));
        assertTrue(list.getTitle().toString().contains("ann"));

        CardListFragment fragment = (CardListFragment) list.getFragmentManager().findFragmentById(R.id.fragSavedCards);
        // The lower-case query "second" matches the message "Second wish", so the search reaches
        // message text and ignores case.
        fragment.setSearchText("second");
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Second wish", rowText(grid, 0, R.id.MessageTextView));

        // Clicking the only row left after filtering opens card 200, so positions refer to the
        // filtered list, not the full one.
        grid.performItemClick(grid, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CardViewerSliderActivity.class.getName(), open.getComponent().getClassName());
        // opened_from 1 marks the saved list as the source. The notification path in
        // ShareSaveReminderTest expects 3.
        assertEquals(1, open.getIntExtra("opened_from", 0));
        assertEquals(200L, open.getLongExtra("card_id", 0));
        CardViewerSliderActivity viewer = Robolectric.buildActivity(CardViewerSliderActivity.class, open).setup().get();
        // The viewer's pager holds a single page: only the chosen card, not the whole list.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) viewer.findViewById(R.id.Mypager)).getAdapter().getCount());
    }

    @Test
    public void aDownloadThatDoesNotEndIsTriedAgainWithoutDoublingTheCards() throws Exception {
        // A fourth file that is not JSON keeps the download from ever finishing cleanly.
        AppHost.serverPut("storage/users/ann/Sv/400.json", "not a card");
        // Storing the user id and loading its prefs counts as signed in, so opening the list
        // starts the download directly.
        prefs.edit().putString("pref_user_email", "ann").commit();
        TheApp.getCardDataSource().loadUserPrefs("ann");
        // The list is opened twice. The second opening tries the download again, and the count
        // must still be three, so rows already stored are not inserted again and the bad file adds
        // none.
        for (int start = 0; start < 2; start++) {
            SavedCardListActivity list = Robolectric.buildActivity(SavedCardListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SavedCardListActivity.class).putExtra("ExtraType", 1)).setup().get();
            GridView grid = list.findViewById(R.id.gridMessageListInFolder);
            assertTrue(AppHost.settle(() -> grid.getAdapter().getCount() == 3));
            AppHost.settle(() -> false);
            assertEquals(3, grid.getAdapter().getCount());
            // The per-user done marker stays empty after each opening, because the download never
            // succeeded.
            assertEquals("", prefs.getString("pref_saved_cards_downloaded1ann", ""));
        }
    }

    @Test
    public void rowMenuClonesDeletesRotatesAndMovesCards() throws Exception {
        // The user is signed in up front so the list loads the seeded cards without a sign-in
        // round.
        prefs.edit().putString("pref_user_email", "ann").commit();
        TheApp.getCardDataSource().loadUserPrefs("ann");
        SavedCardListActivity list = Robolectric.buildActivity(SavedCardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SavedCardListActivity.class).putExtra("ExtraType", 1)).setup().get();
        GridView grid = list.findViewById(R.id.gridMessageListInFolder);
        assertTrue(AppHost.settle(() -> grid.getAdapter().getCount() == 3));
        CardListFragment fragment = (CardListFragment) list.getFragmentManager().findFragmentById(R.id.fragSavedCards);
        CardDataSource cards = TheApp.getCardDataSource();

        // Tapping row 0's popup button sets the card that the menu items below act on.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnPopupMenu).performClick();
        // pickMenuItem delivers the chosen item of context_menu_card_list straight to the
        // fragment's contextMenuListener. Clone adds a row, taking the count from 3 to 4.
        AppHost.pickMenuItem(fragment, "contextMenuListener", R.menu.context_menu_card_list, R.id.mnuMsgListContextMenu_Clone);
        assertEquals(4, grid.getAdapter().getCount());

        // Rotate also adds a card instead of changing the original: the count goes from 4 to 5,
        // and the id at index 4 carries Orientation 2 where the seeded data had 1.
        AppHost.pickMenuItem(fragment, "contextMenuListener", R.menu.context_menu_card_list, R.id.mnuMsgListContextMenu_Rotate);
        assertEquals(5, grid.getAdapter().getCount());
        long rotated = cards.listCardIds(1, null).get(4);
        assertEquals(2, new JSONObject(cards.getCard(rotated).data).getInt("Orientation"));

        // Delete asks for confirmation first. The positive button confirms it, and the count drops
        // back to 4 only after background work, hence settle.
        AppHost.pickMenuItem(fragment, "contextMenuListener", R.menu.context_menu_card_list, R.id.mnuMsgListContextMenu_Delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.settle(() -> grid.getAdapter().getCount() == 4));

        // Move To: the spinner lists the themes; the card takes the chosen one's category
        long moved = cards.listCardIds(1, null).get(0);
        // The Move To dialog acts on the menu's target, whose id was read as index 0 of the saved
        // list just above.
        AppHost.pickMenuItem(fragment, "contextMenuListener", R.menu.context_menu_card_list, R.id.mnuMoveTo);
        AlertDialog move = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner themes = move.findViewById(R.id.spnThemes);
        // The themes spinner fills asynchronously, and eight entries are expected.
        assertTrue(AppHost.settle(() -> themes.getAdapter() != null && themes.getAdapter().getCount() == 8));
        // Index 2 is "New Year", as checked below. Its category is the title in lower case with
        // the space removed, giving "newyear".
        themes.setSelection(2);
        move.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the move posted by the positive button before the category
        // is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("New Year", themes.getAdapter().getItem(2));
        assertEquals("newyear", cards.getCard(moved).category);
    }
}
