/*
 * Runs the saved-cards list as the admin user: setUp points the app at the server config, marks
 * the admin's lists of both types as downloaded, and inserts one saved birthday card plus two
 * reminders, one birthday and one love, scheduled one and two hours ahead. open() builds the list
 * activity for a type and an optional theme. The tests check filtering by type and theme, the
 * download progress shown in the snackbar, submitting a card to a theme's list and viewing another
 * user's cards, a move that cannot read the themes, and a submission whose theme list is too large
 * to read.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.callback.SelectionCallback;
import app.dorlaren.CardDataSource;
import app.dorlaren.CardRecord;
import app.fragments.CardListFragment;
import bys.activities.SavedCardListActivity;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import mbc.tools.finance.greetingcardsgallery.R;

/** The list's folders and themes, the download progress, and the admin's submit and any-user view. */
@RunWith(RobolectricTestRunner.class)
public class SavedCardsRulesTest {

    /**
     * The card store shared through TheApp; tests read it back after acting in the list.
     */
    private CardDataSource cards;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.useServerConfig();
        Context app = RuntimeEnvironment.getApplication();
        // Download flags are keyed by type and user, as pref_saved_cards_downloaded1admin shows;
        // setting both keeps the lists from fetching cards at open.
        AppHost.prefs().edit()
                .putString("pref_user_email", "admin").putString("pref_saved_cards_downloaded1admin", "y")
                .putString("pref_saved_cards_downloaded2admin", "y").commit();
        cards = TheApp.getCardDataSource();
        cards.loadUserPrefs("admin");
        cards.insertCard(1L, 1, card("birthday", 0, 0, "Saved one"));
        // The second argument of insertCard matches the ExtraType the list is opened with: 1 for
        // saved cards, 2 for reminders.
        cards.insertCard(2L, 2, card("birthday", System.currentTimeMillis() + 3600000, 1, "Yearly one"));
        cards.insertCard(3L, 2, card("love", System.currentTimeMillis() + 7200000, 0, "Love one"));
    }

    private static CardRecord card(String category, long schedule, int type, String message) {
        CardRecord card = new CardRecord();
        card.category = category;
        // The title is the message's first word, e.g. "Yearly" for "Yearly one".
        card.title = message.split(" ")[0];
        card.message = message;
        card.schedule = schedule;
        card.reminderType = type;
        card.thumbnail = new byte[0];
        // The card data carries bckimageid b1, which the submit test then looks for on the server.
        card.data = "{\"Orientation\":1,\"bckimageid\":\"b1\"}";
        return card;
    }

    private SavedCardListActivity open(int type, String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedCardListActivity.class).putExtra("ExtraType", type);
        // Without a category the list shows cards of every theme.
        if (category != null) intent.putExtra("ExtraCategory", category);
        return Robolectric.buildActivity(SavedCardListActivity.class, intent).setup().get();
    }

    @Test
    public void remindersOfAThemeShowTheirDateAndKindAndSavedCardsNone() {
        SavedCardListActivity reminders = open(2, "birthday");
        GridView grid = reminders.findViewById(R.id.gridMessageListInFolder);
        // Of the two reminders only the birthday one belongs to this theme.
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        TextView date = row.findViewById(R.id.DateTextView);
        assertEquals(View.VISIBLE, date.getVisibility());
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the drawable on the
        // right of the date.
        assertTrue(date.getCompoundDrawables()[2] != null);
        assertEquals("Yearly one", ((TextView) row.findViewById(R.id.MessageTextView)).getText().toString());
        // With no theme, both reminders are listed.
        assertEquals(2, ((GridView) open(2, null).findViewById(R.id.gridMessageListInFolder)).getAdapter().getCount());

        GridView saved = open(1, null).findViewById(R.id.gridMessageListInFolder);
        assertEquals(1, saved.getAdapter().getCount());
        // Saved cards hide the date view.
        assertEquals(View.GONE, saved.getAdapter().getView(0, null, saved).findViewById(R.id.DateTextView).getVisibility());
    }

    @Test
    public void downloadSaysCompletedOnlyAfterTheLastCard() throws Exception {
        SavedCardListActivity list = open(1, null);
        Field listenerField = SavedCardListActivity.class.getDeclaredField("downloadListener");
        listenerField.setAccessible(true);
        // Takes the activity's private download callback and snackbar by reflection to feed
        // progress by hand.
        SelectionCallback listener = (SelectionCallback) listenerField.get(list);
        Field snackbarField = SavedCardListActivity.class.getDeclaredField("snackbar");
        snackbarField.setAccessible(true);
        // Announces three cards to download.
        listener.onPositionChanged(3);
        listener.onSelected("a");
        listener.onSelected("b");
        String shown = ((TextView) ((Snackbar) snackbarField.get(list)).getView().findViewById(R.id.snackbar_text)).getText().toString();
        // After two of three cards the text already reads 3 of 3, so completion must not be judged
        // from that number.
        assertEquals("Downloading 3 of 3", shown);
        listener.onSelected("c");
        shown = ((TextView) ((Snackbar) snackbarField.get(list)).getView().findViewById(R.id.snackbar_text)).getText().toString();
        // Only the third card switches the text to the completed string.
        assertEquals(list.getString(R.string.DownloadCompleted), shown);
    }

    @Test
    public void adminSubmitsACardToTheThemeAndViewsAnyUsersCards() throws Exception {
        // the config the app read at its start
        app.cards.CardDataManager.getInstance(RuntimeEnvironment.getApplication()).setListener(() -> { });
        // Loads the config and checks the admin level before the list opens, so the row menu is
        // the submitter's.
        app.cards.CardDataManager.getInstance(RuntimeEnvironment.getApplication()).load();
        TheApp.getDataStore().checkAdminLevel("admin");
        AppHost.settle(() -> TheApp.getDataStore().getAdminLevel() == 1);
        SavedCardListActivity list = open(1, null);
        CardListFragment fragment = (CardListFragment) list.getFragmentManager().findFragmentById(R.id.fragSavedCards);
        GridView grid = list.findViewById(R.id.gridMessageListInFolder);
        // Opens the first row's popup menu, the saved birthday card.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnPopupMenu).performClick();
        // the list is left before the submission ends
        list.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        AppHost.pickMenuItem(fragment, "contextMenuListener", R.menu.context_menu_card_list_submitter, R.id.mnuMsgListContextMenu_Submit);
        // The theme's list on the server holds the submitted card's data.
        assertTrue(AppHost.settle(() -> serverHas("storage/cards/CardInfo/birthday_p.json", "\"bckimageid\":\"b1\"")));
        // the reload puts the published card into the theme's list
        assertTrue(AppHost.settle(() -> serverHas("cards?&orientation=p&category=birthday", "\"ids\":[\"1")));

        // Puts a saved card for another user straight onto the server.
        AppHost.serverPut("storage/users/bob/Sv/77.json", "{\"category\":\"love\",\"title\":\"Bob\",\"message\":\"From bob\","
                + "\"schedule\":0,\"reminder_type\":0,\"thumbnail\":\"\",\"data\":{\"Orientation\":1}}");
        // Clears the admin's flag so a wrongly keyed mark would show up below.
        AppHost.prefs().edit().remove("pref_saved_cards_downloaded1admin").commit();
        org.robolectric.Shadows.shadowOf(list).clickMenuItem(R.id.action_change_to_any_user);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(ask).getView()).setText("bob");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The other user's card with id 77 lands in the local store as a saved card.
        assertTrue(AppHost.settle(() -> cards.listCardIds(1, null).contains(77L)));
        assertTrue(list.getTitle().toString().contains("bob"));
        // bob's saved cards are marked downloaded, the admin's own are not
        assertTrue(AppHost.settle(() -> "y".equals(AppHost.prefs().getString("pref_saved_cards_downloaded1bob", ""))));
        // Only the viewed user's flag is set; the admin's stays cleared.
        assertEquals("", AppHost.prefs().getString("pref_saved_cards_downloaded1admin", ""));
    }

    @Test
    public void moveWithoutTheThemesMovesNothing() throws Exception {
        // Points the theme URL where no themes list can be read.
        AppHost.prefs().edit().putString("pref_last_updated_card_id", "{\"theme\":\"http://127.0.0.1:1/theme?q=\"}").commit();
        SavedCardListActivity list = open(1, null);
        CardListFragment fragment = (CardListFragment) list.getFragmentManager().findFragmentById(R.id.fragSavedCards);
        GridView grid = list.findViewById(R.id.gridMessageListInFolder);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnPopupMenu).performClick();
        AppHost.pickMenuItem(fragment, "contextMenuListener", R.menu.context_menu_card_list, R.id.mnuMoveTo);
        // The condition is never true and its result is ignored; the call only lets pending work
        // run before the dialog is answered.
        AppHost.settle(() -> false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the move leaves the card in its first theme.
        assertEquals("birthday", cards.getCard(1L).category);
    }

    @Test
    public void aSubmissionThatCannotReadTheThemesListLeavesTheListAsItIs() throws Exception {
        // a list above the 1 MiB download limit
        AppHost.serverPut("storage/cards/CardInfo/love_p.json", "{\"timestamp\":1,\"ids\":[\"old\"],\"data\":{\"old\":{}},"
                + "\"notes\":\"" + "x".repeat(1100000) + "\"}");
        // Submits a love card with a callback that does nothing.
        cards.submitNewCard(card("love", 0, 0, "New one"), snapshot -> { });
        AppHost.settle(() -> false);
        // The list on the server still holds only the old id.
        assertTrue(serverHas("storage/cards/CardInfo/love_p.json", "\"ids\":[\"old\"]"));
    }

    private static boolean serverHas(String path, String text) {
        try {
            // Any failure to read the path counts as absent, so polling keeps going instead of
            // failing.
            return AppHost.serverGet(path).contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
