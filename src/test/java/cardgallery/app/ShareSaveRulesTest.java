/*
 * Checks the rules of CardManager and CardDataSource directly, without the viewer screens, against
 * the local test server. Public-card posting is tested through sendCard with background ids that
 * are known, already sent, or new. The cards table is tested through insert, count, list, sync and
 * delete while switching between users. User settings are read from the prefs that a sign-in
 * fills, and reminder times from the alarms that a single AlarmService run schedules.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.cards.CardManager;
import app.dorlaren.CardDataSource;
import app.dorlaren.CardRecord;
import bys.services.AlarmService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


/** Public-card sending, the cards table and its Storage copies, user settings, reminder times. */
@RunWith(RobolectricTestRunner.class)
public class ShareSaveRulesTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * TheApp's shared data source. signIn switches which user's rows it counts and lists.
     */
    private CardDataSource cards;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.useServerConfig();
        app = RuntimeEnvironment.getApplication();
        prefs = AppHost.prefs();
        cards = TheApp.getCardDataSource();
    }

    private void signIn(String email) {
        prefs.edit().putString("pref_user_email", email).commit();
        cards.loadUserPrefs(email);
    }

    /**
     * Builds a minimal card whose title equals its category, with an empty thumbnail and data
     * holding Orientation 1 and background b1.
     */
    private static CardRecord card(String category, long schedule, int reminderType) {
        CardRecord card = new CardRecord();
        card.category = category;
        card.title = category;
        card.message = "m";
        card.schedule = schedule;
        card.reminderType = reminderType;
        card.thumbnail = new byte[0];
        card.data = "{\"Orientation\":1,\"bckimageid\":\"b1\"}";
        return card;
    }

    /**
     * Counts "cardinfo" in the public cards file. The limit -1 keeps trailing empty pieces, so
     * pieces minus one is the match count even when a match ends the text; for example, one match
     * gives two pieces, so the result is 1.
     */
    private int publicCards() {
        try {
            return AppHost.serverGet("db/PublicCards.json").split("\"cardinfo\"", -1).length - 1;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void onlyABackgroundNewToTheThemeAndNotSentBeforeIsPosted() throws Exception {
        // No cards are cached for this theme, and the zero count below shows that this b7 send
        // posts nothing.
        CardManager noCardsKnown = new CardManager(app, "nothing", 1);
        noCardsKnown.sendCard(noCardsKnown.buildPayload("{\"Orientation\":1}", "nothing", ""), "b7");

        // Caches the birthday cards and marks b8 as already sent for birthday.
        prefs.edit().putString("pref_CardInfoMasterDatapbirthday", AppHost.serverGet("cards?&orientation=p&category=birthday"))
                .putString("pref_sent_cards_background_ids", "{\"birthday\":{\"b8\":1}}").commit();
        CardManager manager = new CardManager(app, "birthday", 1);
        JSONObject payload = manager.buildPayload("{\"Orientation\":2,\"bckimageid\":\"b9\"}", "birthday", "");
        // Orientation 2 in the card data comes out as "l" in the payload's o field.
        assertEquals("l", payload.getString("o"));
        // b1 is used by a known card and b8 was sent before, so neither one posts. The settle that
        // never succeeds waits out any upload before counting.
        manager.sendCard(payload, "b1");
        manager.sendCard(payload, "b8");
        AppHost.settle(() -> false);
        assertEquals(0, publicCards());

        // b9 is neither used nor sent before, so it posts exactly once.
        manager.sendCard(payload, "b9");
        assertTrue(AppHost.settle(() -> publicCards() == 1));
        // The posted card also lands in a monthly file named by the English month abbreviation
        // followed by the four-digit year, such as "Mar" plus the year.
        String month = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"}
                [Calendar.getInstance().get(Calendar.MONTH)] + Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(AppHost.serverGet("db/PublicCards/" + month + ".json").contains("\"category\":\"birthday\""));
    }

    @Test
    public void rowsAreCountedPerUserTypeAndThemeAndCopiesUploadUnderTheirOwnId() throws Exception {
        signIn("ann");
        // The first user gets a saved birthday card, a saved love card and a birthday reminder
        // (type 2).
        cards.insertCard(1L, 1, card("birthday", 0, 0));
        cards.insertCard(2L, 1, card("love", 0, 0));
        cards.insertCard(3L, 2, card("birthday", 5000, 1));
        signIn("bob");
        cards.insertCard(4L, 1, card("birthday", 0, 0));
        // The second user's count covers only that user's own row, even though the first user also
        // has a saved birthday card.
        assertEquals(1, cards.countCards(1, "birthday"));
        signIn("ann");
        assertEquals(1, cards.countCards(1, "birthday"));
        // A null category counts every theme of the type: two saved rows.
        assertEquals(2, cards.countCards(1, null));
        assertEquals(List.of(3L), cards.listCardIds(2, null));
        // The love card is type 1, so type 2 finds nothing under love.
        assertEquals(0, cards.countCards(2, "love"));

        // Syncing row 2 adds a copy under a new id and uploads that copy. The check takes
        // whichever of the two ids is not 2.
        cards.syncCard(2L);
        AppHost.settle(() -> false);
        List<Long> copies = new ArrayList<>(cards.listCardIds(1, "love"));
        assertEquals(2, copies.size());
        long copy = copies.get(0) == 2L ? copies.get(1) : copies.get(0);
        assertTrue(AppHost.serverGet("storage/users/ann/Sv/" + copy + ".json").contains("love"));

        // Deleting row 1 removes it locally and from the server list. The check looks for 1 as the
        // list's first entry.
        cards.deleteSavedCard(1L);
        AppHost.settle(() -> false);
        assertEquals(0, cards.countCards(1, "birthday"));
        assertFalse(AppHost.serverGet("functions/getSavedCardsList/?userid=ann&savetype=Sv").contains("[1,"));
    }

    @Test
    public void userSettingsFromTheServerTurnAdsOffAndSetTheSaveLimit() throws Exception {
        // The admin user's server settings set a save limit of 50 and turn ads off. They arrive
        // asynchronously, so settle waits for the limit before the ads flag is read.
        signIn("admin");
        assertTrue(AppHost.settle(() -> "50".equals(prefs.getString("pref_save_limit", ""))));
        assertFalse(prefs.getBoolean("pref_show_ads", true));
    }

    @Test
    public void onceRemindersRingOnlyAheadAndYearlyOnesMoveToTheirNextDate() throws Exception {
        signIn("ann");
        long now = System.currentTimeMillis();
        // One day is 86,400,000 ms. The L suffix makes the product long, so 2 * day and the
        // additions below stay in long arithmetic.
        long day = 24 * 3600 * 1000L;
        // The three reminders are: once, two days past; once, two days ahead; and yearly, two days
        // past.
        cards.insertCard(10L, 2, card("a", now - 2 * day, 0));
        cards.insertCard(11L, 2, card("b", now + 2 * day, 0));
        cards.insertCard(12L, 2, card("c", now - 2 * day, 1));
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The past one-off reminder gets no alarm, which leaves two.
        assertEquals(2, alarms.size());
        // The yearly reminder moves to the same moment one calendar year later, so the expected
        // time is computed with Calendar.add rather than a fixed count of days.
        Calendar nextYear = Calendar.getInstance();
        nextYear.setTimeInMillis(now - 2 * day);
        nextYear.add(Calendar.YEAR, 1);
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) times.add(alarm.triggerAtTime);
        assertTrue(times.toString(), times.contains(now + 2 * day) && times.contains(nextYear.getTimeInMillis()));
    }
}
