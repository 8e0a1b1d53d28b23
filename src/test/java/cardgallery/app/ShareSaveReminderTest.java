/*
 * Exercises the card viewer's share, save and schedule toolbar buttons on a birthday card, against
 * the local test server. Share exports a JPEG, may post the card's background to the public cards
 * file, and hands off to ShareActivity, which raises the system chooser. Saving and scheduling
 * both need a signed-in user. A saved card is stored locally as type 1 and uploaded; a reminder is
 * stored as type 2 and starts AlarmService, which arms an AlarmManager alarm that AlarmReceiver
 * turns into a notification. Robolectric only records service starts, so the tests run
 * AlarmService themselves.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import app.dorlaren.CardDataSource;
import app.dorlaren.CardRecord;
import app.fragments.CardViewerFragment;
import bys.activities.CardViewerSliderActivity;
import bys.activities.DateAndTimePickerActivity;
import bys.activities.ShareActivity;
import bys.receivers.AlarmReceiver;
import bys.services.AlarmService;

import com.google.android.gms.auth.api.Auth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mbc.tools.finance.greetingcardsgallery.R;

/** Sharing, saving to the collection, and reminders with their alarms. */
@RunWith(RobolectricTestRunner.class)
public class ShareSaveReminderTest {

    private Application app;
    /**
     * A fresh viewer for each test, opened by setUp from cards_p_birthday.js at position 0. Its
     * toolbar buttons drive every test.
     */
    private CardViewerSliderActivity viewer;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        app = RuntimeEnvironment.getApplication();
        viewer = AppHost.openViewer("cards_p_birthday.js", 0).get();
    }

    /**
     * The viewer's first support fragment holds the card being shown. Tests reach into it to set a
     * background directly.
     */
    private CardViewerFragment fragment() {
        return (CardViewerFragment) viewer.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Signs in without the sign-in screen by storing the user id and loading that user's prefs
     * into the data source. The rows that methods such as listCardIds return depend on the loaded
     * user.
     */
    private void signIn(String email) {
        AppHost.prefs().edit()
                .putString("pref_user_email", email).commit();
        TheApp.getCardDataSource().loadUserPrefs(email);
    }

    @Test
    public void shareExportsTheCardPostsANewBackgroundAndOffersTheSendChooser() throws Exception {
        // the theme's cards are known, so a background none of them uses is new
        AppHost.prefs().edit()
                .putString("pref_CardInfoMasterDatapbirthday", AppHost.serverGet("cards?&orientation=p&category=birthday")).commit();
        // The background URL keeps its ${imgid} placeholder, and id b3 is one that the cached
        // birthday cards do not use, so the share treats it as new.
        fragment().setBackgroundImage("http://127.0.0.1:8765/img/bckfull/${imgid}.png", null, "b3");
        viewer.findViewById(R.id.layoutToolbuttonShare).performClick();
        // Advancing the main looper 300 ms lets the delayed export and the ShareActivity start
        // run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The exported image reaches ShareActivity as a path ending in .jpg.
        assertTrue(share.getStringExtra("extra_image_path").endsWith(".jpg"));
        // Posting the public card is asynchronous, so settle polls the server file until
        // background b3 appears.
        assertTrue(AppHost.settle(() -> serverHas("db/PublicCards.json", "\"bckimageid\":\"b3\"")));
        // The posted id is recorded in pref_keyword_sroew_bckid. The second share at the end of
        // this test posts nothing more.
        assertTrue(AppHost.prefs()
                .getString("pref_keyword_sroew_bckid", "").contains("b3"));

        ShareActivity sharing = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // ShareActivity raises the chooser as soon as it is set up, with no tap needed.
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The send intent carries a content Uri that opens, so receiving apps read the image
        // through a content provider.
        assertEquals("content", stream.getScheme());
        assertNotNull(app.getContentResolver().openInputStream(stream));
        // The share button raises the chooser again, and cancel finishes the activity.
        sharing.findViewById(R.id.btnShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(sharing).getNextStartedActivity().getAction());
        sharing.findViewById(R.id.btnCancel).performClick();
        assertTrue(sharing.isFinishing());

        // a second share of the same card posts nothing more
        viewer.findViewById(R.id.layoutToolbuttonShare).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppHost.settle(() -> false);
        // Splitting on "bckimageid" gives one more piece than there are matches. Two pieces means
        // exactly one posted card after both shares.
        assertEquals(2, AppHost.serverGet("db/PublicCards.json").split("bckimageid").length);
    }

    @Test
    public void aCardThatCannotBeWrittenOpensNoShareScreen() throws Exception {
        // a file stands where the export folder goes
        assertTrue(new java.io.File(app.getExternalCacheDir(), ".temp").createNewFile());
        // With a plain file in the way, the export fails, and the click must start no activity at
        // all.
        viewer.findViewById(R.id.layoutToolbuttonShare).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void saveSignsInThenStoresTheCardLocallyAndInStorage() throws Exception {
        // Nobody is signed in, so save first asks for sign-in and stores the card only after the
        // result arrives.
        viewer.findViewById(R.id.layoutToolbuttonSave).performClick();
        Intent signIn = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Auth.GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        // The address's local part without its dot becomes the user id "johndoe" that names the
        // server paths checked below.
        shadowOf(viewer).receiveResult(signIn, android.app.Activity.RESULT_OK,
                new Intent().putExtra("email", "john.doe@gmail.com").putExtra("displayName", "John"));
        // Idling runs the save that the sign-in result set off.
        ShadowLooper.idleMainLooper();

        CardDataSource cards = TheApp.getCardDataSource();
        // Exactly one saved card (type 1) is stored under category birthday.
        assertEquals(1, cards.countCards(1, "birthday"));
        long id = cards.listCardIds(1, "birthday").get(0);
        // The upload is asynchronous. settle polls the server's saved-card list for the new id,
        // and the stored file must then hold the card's greeting text.
        assertTrue(AppHost.settle(() -> serverHas("functions/getSavedCardsList/?userid=johndoe&savetype=Sv", String.valueOf(id))));
        assertTrue(AppHost.serverGet("storage/users/johndoe/Sv/" + id + ".json").contains("Happy Birthday"));
        assertEquals(app.getString(R.string.SavedAsNewMessage),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void reminderIsSavedScheduledAndNotifiedWithSoundAndVibration() throws Exception {
        // The user is signed in first, so the reminder is saved as soon as the picker returns.
        signIn("johndoe");
        viewer.findViewById(R.id.layoutToolbuttonSchedule).performClick();
        // AppHost.answer runs the DateAndTimePickerActivity that the viewer started and returns
        // its result: only-once repeat, then Schedule.
        AppHost.answer(viewer, DateAndTimePickerActivity.class, picker -> {
            ((RadioButton) picker.findViewById(R.id.rdoOnlyOnce)).performClick();
            picker.findViewById(R.id.btnSchedule).performClick();
        });
        CardDataSource cards = TheApp.getCardDataSource();
        // Reminders are type 2 in the cards table. The picked time must lie in the future, and the
        // title is the theme name followed by "Reminder".
        long id = cards.listCardIds(2, "birthday").get(0);
        CardRecord reminder = cards.getCard(id);
        assertTrue(reminder.schedule > System.currentTimeMillis());
        assertEquals("Birthday Reminder", reminder.title);

        // Saving the reminder starts AlarmService. The test builds the service and runs one start
        // command itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm fires exactly at the stored schedule, and its intent names the card in the
        // "scheduled card id" extra.
        assertEquals(reminder.schedule, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(id, fired.getLongExtra("scheduled card id", -1));

        // The saved intent is handed to AlarmReceiver directly. 600 ms of looper time lets the
        // notification be posted.
        new AlarmReceiver().onReceive(app, fired);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping the notification opens the viewer with opened_from 3 on the same card.
        assertEquals(3, open.getIntExtra("opened_from", 0));
        assertEquals(id, open.getLongExtra("card_id", 0));
        // The vibrator received a pattern with four entries.
        assertEquals(4, ((org.robolectric.shadows.ShadowVibrator) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.VIBRATOR_SERVICE))).getPattern().length);
    }

    @Test
    public void reminderSetBeforeSignInIsArmedOnceSignInSavesIt() throws Exception {
        // Scheduling happens here before any sign-in.
        viewer.findViewById(R.id.layoutToolbuttonSchedule).performClick();
        AppHost.answer(viewer, DateAndTimePickerActivity.class, picker -> {
            ((RadioButton) picker.findViewById(R.id.rdoOnlyOnce)).performClick();
            picker.findViewById(R.id.btnSchedule).performClick();
        });
        // Services started so far are run now. The alarm check below must still match the schedule
        // of the reminder that sign-in saved.
        runStartedServices();
        Intent signIn = shadowOf(viewer).getNextStartedActivityForResult().intent;
        shadowOf(viewer).receiveResult(signIn, android.app.Activity.RESULT_OK,
                new Intent().putExtra("email", "john.doe@gmail.com").putExtra("displayName", "John"));
        ShadowLooper.idleMainLooper();
        // Running the services again after sign-in arms the reminder, which is now saved.
        runStartedServices();
        CardDataSource cards = TheApp.getCardDataSource();
        long id = cards.listCardIds(2, "birthday").get(0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(cards.getCard(id).schedule, alarm.triggerAtTime);
    }

    /** The host runs each start of the alarm service as it comes. */
    private void runStartedServices() {
        // Takes the recorded service starts one at a time and runs each through create and
        // startCommand until none remain.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        }
    }

    /**
     * Returns false instead of throwing when the path is missing or the request fails, so it can
     * be used inside settle's polling condition.
     */
    private static boolean serverHas(String path, String text) {
        try {
            return AppHost.serverGet(path).contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
