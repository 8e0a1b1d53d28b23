/*
 * Shows a set of greeting-card designs in a swipeable full-screen pager, one CardViewerFragment
 * per card, and lets the user edit, share, save or schedule the card on screen. The card ids and
 * payloads come from the launching intent, or for a single stored card from the card repository
 * through loadCard. Toolbar callbacks and an admin popup start pickers, croppers and sign-in;
 * their results come back through onActivityResult, which parks them until the pager has a current
 * fragment. The shared state cardId and pendingAction ties a saved record to the page, so later
 * edits are written back by syncCardState.
 */
package bys.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cardgallery.app.PrefsHelper;
import cardgallery.app.TheApp;
import bys.customviews.LockablePagerView;
import bys.customviews.toolbar.CardSliderToolbarView;
import bys.customviews.toolbar.CardToolbarListener;
import app.fragments.CardViewerFragment;
import bys.services.AlarmService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.cards.CardDataManager;
import app.cards.CardManager;
import app.cards.KeywordsUploader;
import app.dorlaren.CardDataSource;
import app.dorlaren.CardRecord;
import app.common.ui.dialogs.AlertDialogs;
import app.common.util.ui.MenuHelper;

import java.util.Calendar;
import java.util.Random;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardViewerSliderActivity extends FragmentActivity {
    /**
     * Request codes handled by handleActivityResult: 0 background chooser, 1 clipart chooser, 2
     * canned text, 4 reminder picker, 7 background maker, 8 clipart maker, plus RC_SIGN_IN and the
     * cropper's own code.
     */
    private static final int ADD_NEW_TEXT_REQUEST = 2;
    private static final int BACKGROUND_PICKER = 0;

    /**
     * Public static, so they can be read without an instance; onCreate reloads all three each time
     * the activity is created, and a load failure is swallowed, leaving the earlier or null
     * values.
     */
    public static Animation jumpAnimation;
    public static Animation shakeRightAnimation;
    public static Animation shakeLeftAnimation;
    private CardSliderToolbarView viewerToolbar;
    private PrefsHelper prefs;
    /**
     * Pager position i shows the card keyed by cardIds[i]; its length is the adapter's page count,
     * and null gives zero pages.
     */
    private JSONArray cardIds = null;
    /**
     * A value may be a JSONObject or JSON text; CardPagerAdapter.getItem parses either form.
     */
    private JSONObject cardsData = null;    // map key : Thumbnail identifier or Local card downloaded record id, value : Card Payload(JSONObject)
    LockablePagerView pager = null;
    /**
     * Category under which cards are saved, deleted, published, cache-cleared and shared.
     */
    String themeId = "";
    /**
     * 1 means portrait and 2 landscape; applyOrientation ignores any other value, while the delete
     * and cache-clear code maps 1 to "p" and everything else to "l".
     */
    int orientation = 1;
    String locale = "en_US";
    private CardDataSource cardRepository = null;
    /**
     * Both start equal to themeId and then follow the theme each chooser last returned, so the
     * next opening of that chooser is passed the same theme.
     */
    private String clipartThemeId = "";
    private String cardThemeId = "";

    /**
     * Created anew by each shareCard and null until then; uploadCardInfo relies on that order.
     */
    private CardManager cardExporter = null;
    /**
     * 0 means nothing pending, 1 saved to the collection, 2 saved as a reminder; together with a
     * cardId other than -1 it makes syncCardState rewrite the stored record.
     */
    private int pendingAction = 0;
    /**
     * -1 means the shown card has no stored record yet: saveCard then adds one and keeps the new
     * id, and any later save updates it.
     */
    private long cardId = -1;
    /**
     * 0 means no reminder time chosen; openReminderPicker replaces it with a default before
     * opening the picker.
     */
    private long reminderTime = 0;
    private int reminderType = 0;
    private String themeTitle = "";
    private String reminderTitle = "";

    /**
     * Set by CardPagerAdapter.setPrimaryItem, so it is null until the pager has shown a page; most
     * actions check it first.
     */
    private CardViewerFragment currentFragment = null;
    private ProgressDialog progressDialog = null;
    /**
     * 1, 2 and 3 load one stored card by cardId; 4 and 5 show the ids passed in the intent, 4 also
     * passes each thumbnail id to its fragment and 5 saves the page index on back.
     */
    private int openedFrom;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * One adapter per activity instance, attached to the pager in setupPager.
     */
    private CardPagerAdapter pagerAdapter = new CardPagerAdapter(fragmentManager);
    private ImageView adminMenuButton;
    private GoogleApiClient signInClient;
    private static final int RC_SIGN_IN = 5264;
    private static final String TAG = "CardViewerSlider";
    /**
     * Tells the CROP_IMAGE_REQUEST branch which maker gets the cropped file; it must be set before
     * the cropper is started.
     */
    private int cropTarget;
    private static final int CROP_CLIPART = 100;
    private static final int CROP_BACKGROUND = 101;
    private static final int CROP_IMAGE_REQUEST = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;
    /**
     * A save that is waiting on sign-in: action 1 collection or 2 reminder, plus the record to
     * save; handleSignInResult replays it.
     */
    private int pendingSignInAction = 0;
    private CardRecord pendingCardData = null;

    /**
     * Admin popup. Delete asks for confirmation, then removes the card stored under
     * cardIds[currentIndex]; publish writes the current fragment's card back under that same id.
     * Each clears the server cache for the listing once the upload succeeds.
     */
    private PopupMenu.OnMenuItemClickListener adminMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.mnuDelete:
                    AlertDialogs.showConfirmDialog(CardViewerSliderActivity.this, getString(R.string.DeleteConfirmation), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String orientation = CardViewerSliderActivity.this.orientation == 1 ? "p" : "l";
                            try {
                                // currentIndex follows the selected page; an index past the array
                                // end raises the JSONException caught below.
                                String mstrFirestoreID = CardViewerSliderActivity.this.cardIds.getString(currentIndex);
                                cardRepository.removeCard(themeId, orientation, mstrFirestoreID, new OnSuccessListener<UploadTask.TaskSnapshot>() {

                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                                        // Asks the server to rebuild the listing for this category
                                        // and orientation, so the removed card drops out of it.
                                        clearCardCache(themeId, CardViewerSliderActivity.this.orientation);
                                        Toast.makeText(CardViewerSliderActivity.this, getString(R.string.DeleteSuccessful), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Toast.makeText(CardViewerSliderActivity.this, getString(R.string.DeleteSuccessful), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                case R.id.mnuPublish:
                    CardViewerFragment fragment = CardViewerSliderActivity.this.currentFragment;
                    // The card is taken from the fragment's current state, and its category is
                    // forced to this activity's theme so the record stays under the listing it
                    // came from.
                    CardRecord cardData = fragment.toCardData();
                    cardData.category = themeId;

                    try {
                        String cardDataId = CardViewerSliderActivity.this.cardIds.getString(currentIndex);
                        cardRepository.putCardData(cardDataId, cardData, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                                clearCardCache(themeId, CardViewerSliderActivity.this.orientation);
                                Toast.makeText(CardViewerSliderActivity.this, getString(R.string.UpdateSuccessful), Toast.LENGTH_SHORT).show();
                            }
                        });
                        Toast.makeText(CardViewerSliderActivity.this, getString(R.string.CardUpdationSuccessful), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
            return true;
        }
    };

    private CardToolbarListener toolbarListener = new CardToolbarListener() {

        @Override
        public void onEdit() {

            // Entering edit mode locks the pager, so a swipe cannot leave the card mid-edit. The
            // toolbar is hidden in landscape or when the screen is shorter than 728 dp; at density
            // 2.0 that limit is 1456 px.
            if (CardViewerSliderActivity.this.currentFragment != null) {
                CardViewerSliderActivity.this.currentFragment.setEditable(true);
                CardViewerSliderActivity.this.pager.setLocked(true);

                if (CardViewerSliderActivity.this.orientation == 2 || displayMetrics.heightPixels < dpToPx(728f)) {
                    viewerToolbar.setVisibility(View.GONE);
                }
                CardViewerSliderActivity.this.adminMenuButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNext() {
            // ViewPager clamps the target to the valid range, so pressing next on the last page
            // stays where it is.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }

        @Override
        public void onPrevious() {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);

        }

        @Override
        public void onShare() {
            shareCard();
        }

        @Override
        public void onSave() {
            saveCardToCollection();
        }

        @Override
        public void onReminder() {
            openReminderPicker();
        }

    };
    /**
     * Starts from the intent's card_index and then follows onPageSelected.
     */
    private int currentIndex = 0;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Arrow rules: with fewer than two pages both arrows are hidden. With three pages,
            // page 0 shows only the right arrow, page 1 shows both and page 2 shows only the left.
            currentIndex = position;
            if (pagerAdapter.getCount() < 2) {
                viewerToolbar.setLeftArrowVisible(false);
                viewerToolbar.setRightArrowVisible(false);
            } else {
                if (position == 0) {
                    viewerToolbar.setLeftArrowVisible(false);
                    viewerToolbar.setRightArrowVisible(true);
                } else if (position < pagerAdapter.getCount() - 1) {

                    viewerToolbar.setLeftArrowVisible(true);
                    viewerToolbar.setRightArrowVisible(true);
                } else if (position == pagerAdapter.getCount() - 1) {
                    viewerToolbar.setLeftArrowVisible(true);
                    viewerToolbar.setRightArrowVisible(false);
                }
            }

            // Clearing these stops a save made on the previous page from being written over by
            // syncCardState with the new page's content.
            pendingAction = 0;
            cardId = -1;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };
    DisplayMetrics displayMetrics;
    Handler handler = new Handler();

    /**
     * Only the latest result is kept; a second result that arrives before the replay overwrites
     * the first.
     */
    int pendingRequestCode;
    int pendingResultCode;
    Intent pendingResultData;
    private boolean fragmentReady = true;
    /**
     * Polls every 100 ms until a current fragment exists, then replays the parked result;
     * onDestroy removes it so it does not fire on a dead activity.
     */
    Runnable fragmentWaiter = new Runnable() {
        @Override
        public void run() {
            if (currentFragment == null || !fragmentReady) {
                handler.postDelayed(this, 100);
            } else {
                handleActivityResult(pendingRequestCode, pendingResultCode, pendingResultData);
            }
        }
    };

    /**
     * Leaves edit mode: unlocks swiping, shows the toolbar, makes the card read-only and writes
     * the edits back if the card was already saved. Users with admin level 1 or higher also get
     * the popup button.
     */
    public void showEditingControls() {
        pager.setLocked(false);
        viewerToolbar.setVisibility(View.VISIBLE);
        viewerToolbar.showToolbar(isLandscapeLayout());
        if (currentFragment != null) {
            currentFragment.setEditable(false);
            syncCardState(currentFragment);
        }
        if (TheApp.getDataStore().getAdminLevel() >= 1) {
            adminMenuButton.setVisibility(View.VISIBLE);
            adminMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(CardViewerSliderActivity.this, adminMenuButton);

                    Menu menu = popup.getMenu();

                    MenuHelper.showMenuIcons(popup);

                    MenuInflater menuInflater = popup.getMenuInflater();
                    menuInflater.inflate(R.menu.context_menu_cardviewerslider_admin, menu);

                    popup.setOnMenuItemClickListener(adminMenuListener);
                    popup.show();
                }
            });
        }

    }

    /**
     * Safe to call repeatedly; the field is nulled, so a second call does nothing.
     */
    public void hideProgressDialog() {
        Log.v(TAG, "hideProgressDialog " + progressDialog);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Orientation and theme go with the request so the chooser lists matching backgrounds; the
     * answer returns under BACKGROUND_PICKER.
     */
    public void openBackgroundChooser() {
        Intent intent = new Intent(getApplicationContext(), BackgroundChooserActivity.class);
        intent.putExtra("card_orientation_type", orientation);
        intent.putExtra("card_theme_id", cardThemeId);
        intent.putExtra("card_theme_title", themeTitle);
        startActivityForResult(intent, BACKGROUND_PICKER);
    }

    public void openClipartChooser() {
        Intent intent = new Intent(getApplicationContext(), ClipartChooserActivity.class);
        intent.putExtra("card_orientation_type", orientation);
        intent.putExtra("clp_theme_id", clipartThemeId);
        intent.putExtra("card_theme_title", themeTitle);
        // The answer returns under request code 1.
        startActivityForResult(intent, 1);
    }

    public void openReminderPicker() {

        // Default title is the theme title followed by the localized word for reminder.
        if (reminderTitle.length() == 0) {
            reminderTitle = themeTitle + " " + getString(R.string.Reminder);
        }

        // Default is ten minutes ahead (600000 ms), for example 12:00 becomes 12:10; the Calendar
        // round trip leaves the value unchanged.
        if (reminderTime == 0) {
            reminderTime = Calendar.getInstance().getTimeInMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(reminderTime + 10 * 60 * 1000);
            reminderTime = cal.getTimeInMillis();
        }

        Intent intent = new Intent(getApplicationContext(), DateAndTimePickerActivity.class);
        intent.putExtra("reminder_title", reminderTitle);
        intent.putExtra("reminder_type", reminderType);
        intent.putExtra("reminder_time", reminderTime);
        startActivityForResult(intent, 4);
    }

    public void startCropper(int cropTarget) {
        // Stored before the launch so the crop result can be routed; the result comes back under
        // CROP_IMAGE_REQUEST.
        this.cropTarget = cropTarget;
        CropImage.activity().setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                .setMultiTouchEnabled(true)
                .setAllowRotation(true)
                .setAllowFlipping(true)
                .start(this);
    }

    public void openCannedTextChooser() {
        Intent intent = new Intent(getApplicationContext(), CannedTextChooserActivity.class);
        // Only landscape sends the orientation extra; for portrait the chooser uses its own
        // default.
        if (orientation == 2) {
            intent.putExtra("card_orientation_type", 2);
        }
        intent.putExtra("card_theme_id", themeId);

        startActivityForResult(intent, ADD_NEW_TEXT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the fragment may not be attached to the activity yet, so postpone handling this
        // until it is
        this.pendingRequestCode = requestCode;
        this.pendingResultCode = resultCode;
        this.pendingResultData = data;
        // Posting the waiter even when a fragment exists makes every result get handled on a later
        // message-loop pass, after this method has returned.
        handler.post(fragmentWaiter);
    }

    /**
     * Sends each picker's result to the current fragment. Some branches call themselves again with
     * code 7 or 8, so that a file from a chooser takes the same path as a file from a maker.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        int actionDone;
        switch (requestCode) {
            case BACKGROUND_PICKER:

                if (resultCode == RESULT_OK) {
                    actionDone = 0;
                    // action_done: 1 or 2 asks for a crop of a new picture, 3 means a ready-made
                    // image was picked; any other value falls through to the image_file check.
                    if (data.hasExtra("action_done")) {
                        actionDone = data.getIntExtra("action_done", 0);
                    }
                    if (actionDone == 1 || actionDone == 2) {
                        cropTarget = CROP_BACKGROUND;
                        // The crop ratio matches the card shape, 728:460 in landscape and 460:728
                        // in portrait; the cropped file then goes to BackgroundMakerActivity
                        // through the CROP_IMAGE_REQUEST branch.
                        if (orientation == 2) {
                            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                                    .setAspectRatio(728, 460)
                                    .start(CardViewerSliderActivity.this);
                        } else {
                            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                                    .setAspectRatio(460, 728)
                                    .start(CardViewerSliderActivity.this);
                        }
                    } else if (actionDone == 3) {
                        if (data.hasExtra("image_id")) {

                            String baseUrl = data.getStringExtra("image_base_url");
                            // The picked drawable is handed over through the chooser's static
                            // field, not through the intent.
                            Drawable drawable = BackgroundChooserActivity.selectedDrawable;
                            String imageId = data.getStringExtra("image_id");
                            cardThemeId = data.getStringExtra("card_theme_id");

                            if (currentFragment != null) {
                                currentFragment.setBackgroundImage(baseUrl, drawable, imageId);
                            }
                        }
                    } else if (data.hasExtra("image_file")) {
                        // a web image the chooser had cropped
                        handleActivityResult(7, resultCode, data);
                    }
                }
                break;


            case CROP_IMAGE_REQUEST:
                // The crop result is read before the result code check because the error branch
                // uses it in its message.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    // The maker gets the cropped file as a plain path; any failure while starting
                    // it is reported as a crop failure.
                    Uri resultUri = result.getUri();
                    try {

                        // The cropped picture is finished in a maker, whose image_file comes back
                        // under 8 (sticker) or 7 (background).
                        if (cropTarget == CROP_CLIPART) {
                            startActivityForResult(new Intent(this, ClipartMakerActivity.class).putExtra("start_image_file", resultUri.getPath()), 8);
                        } else if (cropTarget == CROP_BACKGROUND) {
                            startActivityForResult(new Intent(this, BackgroundMakerActivity.class).putExtra("start_image_file", resultUri.getPath())
                                    .putExtra("card_orientation_type", orientation), 7);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Whoops - your device doesn't support the crop action! " + result.getError().toString(), Toast.LENGTH_SHORT).show();
                }
                break;

            // Clipart chooser result. A crop here has a free aspect ratio with PNG output, and PNG
            // keeps transparency; the result goes to ClipartMakerActivity.
            case 1:
                if (resultCode == RESULT_OK) {
                    actionDone = 0;
                    if (data.hasExtra("action_done")) {
                        actionDone = data.getIntExtra("action_done", 0);
                    }
                    if (actionDone == 1 || actionDone == 2) {
                        cropTarget = CROP_CLIPART;
                        CropImage.activity().setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                                .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                                .setCropShape(CropImageView.CropShape.RECTANGLE)
                                .start(this);
                    } else {

                        if (actionDone == 3) {
                            if (data.hasExtra("image_id")) {

                                String baseUrl = data.getStringExtra("image_base_url");
                                // As with backgrounds, the drawable comes from the chooser's
                                // static field.
                                Drawable drawable = ClipartChooserActivity.selectedDrawable;
                                String imageId = data.getStringExtra("image_id");
                                clipartThemeId = data.getStringExtra("clp_theme_id");

                                if (currentFragment != null) {
                                    currentFragment.setFocusedClipartImage(baseUrl, drawable, imageId);
                                }
                            }
                        } else if (data.hasExtra("image_file")) {
                            // a picture the chooser had clipped in the clipart maker
                            handleActivityResult(8, resultCode, data);
                        }
                    }
                }
                break;

            case ADD_NEW_TEXT_REQUEST:
                if (resultCode == RESULT_OK) {
                    // -1 stands for no text type when the chooser sent none.
                    int textType = -1;

                    if (data.hasExtra("ExtraTextType")) {
                        textType = data.getIntExtra("ExtraTextType", -1);
                    }
                    if (data.hasExtra("message_string")) {
                        if (currentFragment != null) {
                            currentFragment.setFocusedText(data.getStringExtra("message_string"), textType);
                        }
                    }
                }

                break;

            // Reminder picker result. The current card is turned into a record that carries the
            // reminder title, time and type.
            case 4:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("reminder_time")) {
                        reminderTime = data.getLongExtra("reminder_time", 0);
                    }
                    if (data.hasExtra("reminder_type")) {
                        reminderType = data.getIntExtra("reminder_type", 1);
                    }
                    if (data.hasExtra("reminder_time")) {
                        reminderTitle = data.getStringExtra("reminder_title");
                    }

                    if (currentFragment != null) {
                        CardRecord cardData = currentFragment.toCardData();
                        cardData.category = themeId;
                        cardData.title = reminderTitle;
                        cardData.schedule = reminderTime;
                        cardData.reminderType = reminderType;

                        // A card opened from storage (2 or 3) is only marked as a reminder and
                        // synced; syncCardState writes it only when cardId is not -1.
                        if (openedFrom == 3 || openedFrom == 2) {
                            pendingAction = 2;
                            syncCardState(currentFragment);
                        } else {
                            // With no stored email the save waits for sign-in; handleSignInResult
                            // performs it and starts the alarm service.
                            if (prefs.getString("pref_user_email", "").isEmpty()) {
                                pendingSignInAction = 2;
                                pendingCardData = cardData;
                                startGoogleSignIn();
                            } else {
                                saveCard(cardData, 2);
                            }
                        }

                        // The alarm service is started for every accepted reminder; one still
                        // waiting on sign-in is armed once handleSignInResult saves it.
                        Intent intent = new Intent(getApplicationContext(), AlarmService.class);
                        startService(intent);
                    }
                }
                break;

            case RC_SIGN_IN:
                // handleSignInResult treats a null result the same as a failed one.
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(signInResult);
                break;

            case 7:
                // Reached from the background maker or from the BACKGROUND_PICKER branch's
                // recursive call.
                if (resultCode == RESULT_OK && data.hasExtra("image_file")) {
                    String imageFile = data.getStringExtra("image_file");
                    if (currentFragment != null) {
                        currentFragment.setBackgroundFromFile(imageFile);
                    }
                }
                break;

            case 8:
                // Reached from the clipart maker or from the code 1 branch's recursive call.
                if (resultCode == RESULT_OK && data.hasExtra("image_file")) {
                    String imageFile = data.getStringExtra("image_file");
                    if (currentFragment != null) {
                        currentFragment.addClipartToFocused(imageFile, -1);
                    }
                }
                break;
        }
    }

    /**
     * On success it stores the name and a user key, loads that user's preferences, then performs
     * the save parked by saveCardToCollection or the reminder branch. A failed sign-in only shows
     * a toast and the parked save stays unperformed.
     */
    private void handleSignInResult(GoogleSignInResult signInResult) {
        if (signInResult == null || !signInResult.isSuccess()) {
            Log.v(TAG, "Sign in reuslt " + signInResult);
            Toast.makeText(this, getString(R.string.signInError), Toast.LENGTH_SHORT).show();
        } else {
            GoogleSignInAccount account = signInResult.getSignInAccount();
            if (account != null) {
                String name = account.getDisplayName();
                // The user key is the address with the "@gmail.com" suffix and every dot removed,
                // so a dotted and an undotted form of one address map to the same key.
                String email = account.getEmail().replace("@gmail.com", "").replace(".", "");
                prefs.putString("pref_user_name", name);
                prefs.putString("pref_user_email", email);
                TheApp.getCardDataSource().loadUserPrefs(email);
                // pendingCardData may be null; saveCard then records pendingAction and returns
                // without saving.
                saveCard(pendingCardData, pendingSignInAction);
                if (pendingSignInAction == 2) startService(new Intent(getApplicationContext(), AlarmService.class));
            }
        }
    }

    private void startGoogleSignIn() {
        // Without usable Play services an error dialog is shown in place of sign-in.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            googleApiAvailability.getErrorDialog(this, result, 10).show();
        } else {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            signInClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                    .build();
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(signInClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * Used by openedFrom 1, 2 and 3. It builds a one-entry id list and payload map keyed by the
     * decimal cardId, and takes the orientation from the payload's "Orientation". If parsing fails
     * the map stays empty, so getItem's lookup throws and the page gets a fragment without
     * arguments.
     */
    private void loadCard() {

        CardRecord cardData = null;
        if (openedFrom == 1) {
            cardData = cardRepository.getCard(cardId);
        } else if (openedFrom == 2
                || openedFrom == 3) {
            Log.v(TAG, "OPENED_FROM_SCHEDULED mlngCardId " + cardId);
            cardData = cardRepository.getCard(cardId);
        }
        if (cardData != null) {
            cardIds = new JSONArray();
            cardIds.put("" + cardId);
            cardsData = new JSONObject();
            JSONObject cardPayload = null;
            try {
                cardPayload = new JSONObject(cardData.data);
                orientation = cardPayload.getInt("Orientation");
                cardsData.put("" + cardId, cardPayload);
            } catch (Exception e) {
                e.printStackTrace();
            }
            reminderTime = cardData.schedule;
            reminderType = cardData.reminderType;

            // A record's title holds the theme title for a plain save and the reminder title for a
            // reminder, told apart by schedule being 0.
            if (reminderTime == 0) {
                themeTitle = cardData.title;
            } else {
                reminderTitle = cardData.title;
            }

            themeId = cardData.category;
            clipartThemeId = themeId;
            cardThemeId = themeId;
        }
    }

    /**
     * Cases 1 to 3 show one stored card with navigation off; 4 and 5 show the intent's list and
     * jump to card_index. Any other value leaves the pager without an adapter.
     */
    private void setupPager() {
        switch (openedFrom) {
            case 1:
            case 2:
                loadCard();
                applyOrientation();
                viewerToolbar.setNavigationEnabled(false);
                pager.setAdapter(pagerAdapter);
                break;
            case 3:
                loadCard();
                applyOrientation();
                viewerToolbar.setNavigationEnabled(false);
                pager.setAdapter(pagerAdapter);
                break;
            case 4:
            case 5:
                viewerToolbar.setNavigationEnabled(true);
                applyOrientation();
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(currentIndex);
                break;
        }
    }

    /**
     * Fire-and-forget GET with reload=true, sent on the app's request queue; success and failure
     * are only logged.
     */
    private void clearCardCache(String themeId, int orientation) {
        String orientationS = orientation == 1 ? "p" : "l";
        String strUrl = CardDataManager.getInstance(getApplicationContext()).getAssetName(8) + "category=" + themeId + "&orientation=" + orientationS + "&reload=true";
        Log.v(TAG, "strUrl " + strUrl);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, strUrl, null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v(TAG, "Clear Cache Successfully");
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "Clear Cache failed");
            }
        });

        TheApp.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * pendingAction is set before the null check, so even a skipped save marks the page as saved.
     * The first save adds a record and keeps its id; later saves update that id. Type 1 shows the
     * collection message, any other type the reminder message.
     */
    private void saveCard(CardRecord cardData, int scheduleType) {
        pendingAction = scheduleType;

        if (cardData == null) {
            return;
        }

        if (cardId != -1) {
            cardRepository.updateCard(cardId, scheduleType, cardData);
            Toast.makeText(this, getString(R.string.CardGotUpdated), Toast.LENGTH_SHORT).show();
        } else {
            cardId = cardRepository.addCard(scheduleType, cardData);

            String message = getString(scheduleType == 1 ? R.string.SavedAsNewMessage : R.string.SavedAsReminder);

            AlertDialogs.showMessageDialog(CardViewerSliderActivity.this, getString(R.string.SaveAsNewTitle), message, R.drawable.save_inv, null);

        }
    }

    /**
     * Writes only when something was saved from this page (pendingAction != 0 and cardId != -1);
     * the reminder fields and title are replaced only for action 2.
     */
    private void syncCardState(CardViewerFragment fragment) {
        if (pendingAction != 0 && cardId != -1) {

            CardRecord cardData = fragment.toCardData();

            cardData.category = themeId;
            cardData.title = themeTitle;

            if (pendingAction == 2) {
                cardData.schedule = reminderTime;
                cardData.reminderType = reminderType;
                cardData.title = reminderTitle;
            }

            cardRepository.updateCard(cardId, pendingAction, cardData);
        }
    }

    /**
     * Locks the screen to the card's orientation. On a tall portrait screen (over 728 dp) the
     * pager gets 65 dp of bottom padding, so the toolbar sits below the card.
     */
    private void applyOrientation() {
        switch (orientation) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

        if (orientation == 1 && displayMetrics.heightPixels > dpToPx(728f)) {
            pager.setPadding(0, 0, 0, dpToPx(65));
            viewerToolbar.showToolbar(false);
        }
    }

    private boolean isLandscapeLayout() {

        Log.v(TAG, "Heighr " + displayMetrics.heightPixels + " Width " + displayMetrics.widthPixels);

        // Returns false only for portrait on a screen taller than 728 dp. For example, at density
        // 3.0 the limit is 2184 px, so a 2400 px portrait screen gives false and landscape always
        // gives true.
        return displayMetrics.heightPixels > dpToPx(728f) && orientation == 1 ? false : true;
    }

    private class CardPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        Fragment[] fragments = null;

        CardPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            Log.v(TAG, "CardViewerFragmentAdaptor ");
        }


        // tracks the fragment currently shown by the pager
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Every page comes from getItem, so the cast always sees a CardViewerFragment.
            currentFragment = (CardViewerFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            // The fragments array is reallocated on each call with one slot per card id, or left
            // null when there are none, so getItem is only asked for positions inside it.
            fragments = null;

            int cardCount = cardIds != null ? cardIds.length() : 0;
            if (cardCount > 0) {
                fragments = new Fragment[cardCount];
            }
            return fragments != null ? fragments.length : 0;

        }

        @Override
        public Fragment getItem(int position) {

            // Any failure below still yields a fragment, but one without arguments.
            Fragment fragment = new CardViewerFragment();
            JSONObject cardPayload = null;

            try {
                String cardThumbnailID = cardIds.getString(position);
                Object payload = cardsData.get(cardThumbnailID);
                if (payload instanceof JSONObject) {

                    try {
                        cardPayload = cardsData.getJSONObject(cardThumbnailID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (payload instanceof String) {

                    String cardPayloadText = cardsData.getString(cardThumbnailID);
                    try {
                        cardPayload = new JSONObject(cardPayloadText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (cardPayload != null) {
                    Bundle args = new Bundle();
                    // The payload goes into the app's shared jsonCache under a key of the current
                    // time plus a random int, and only that key travels in the fragment's
                    // arguments.
                    String cardKey = String.valueOf(Calendar.getInstance().getTimeInMillis() + new Random().nextInt());
                    TheApp.jsonCache.put(cardKey, cardPayload);
                    args.putString("card_info_id", cardKey);
                    if (openedFrom == 4) {
                        args.putString("card_thumbnail_id", cardThumbnailID);
                    }

                    args.putInt("orientation_type", orientation);
                    fragment.setArguments(args);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            fragments[position] = fragment;
            return fragment;
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on each data change, not just reuse
            // the old ones.
            return POSITION_NONE;
        }

    }

    /**
     * For example 728 dp at density 2.625 gives round(1911.0) = 1911 px.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * displayMetrics.density);
    }


    /**
     * Sends the card's data, theme and user key to the exporter made in shareCard, together with
     * its background image id.
     */
    private void uploadCardInfo(CardViewerFragment fragment) {
        PrefsHelper prefs = TheApp.getPrefsHelper();

        String email = prefs.getString("pref_user_email", "");
        CardRecord cardData = fragment.toCardData();
        JSONObject payload = cardExporter.buildPayload(cardData.data, themeId, email);
        cardExporter.sendCard(payload, fragment.getBackgroundImageId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views and display metrics are set first because setupPager and
        // isLandscapeLayout use them, and every intent extra is read before setupPager.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.card_slider_layout);
        adminMenuButton = (ImageView) findViewById(R.id.btnAdminContextMenu);
        displayMetrics = this.getResources().getDisplayMetrics();
        Intent intent = getIntent();
        prefs = TheApp.getPrefsHelper();

        try {
            jumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.jump);
            shakeRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_right);
            shakeLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_left);
        } catch (Exception e) {

        }

        pager = (LockablePagerView) findViewById(R.id.Mypager);
        viewerToolbar = (CardSliderToolbarView) findViewById(R.id.cardSliderViewerToolbar);

        pager.setLocked(false);
        cardRepository = TheApp.getCardDataSource();

        pager.addOnPageChangeListener(pageChangeListener);
        viewerToolbar.setToolbarListener(toolbarListener);
        if (intent.hasExtra("card_notification_id")) {

            // A launch from a notification cancels it; an id of 0 or less is ignored.
            int notificationId = intent.getIntExtra("card_notification_id", 0);
            if (notificationId > 0) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }
        }

        if (intent.hasExtra("card_orientation")) {
            orientation = intent.getIntExtra("card_orientation", 1);
        }
        if (intent.hasExtra("card_theme_id")) {
            themeId = intent.getStringExtra("card_theme_id");
            cardThemeId = themeId;
            clipartThemeId = themeId;
        }
        if (intent.hasExtra("theme_title")) {
            themeTitle = intent.getStringExtra("theme_title");
        }

        if (intent.hasExtra("cards_ids")) {
            String cardIdsJSON = intent.getStringExtra("cards_ids");
            try {
                cardIds = new JSONArray(cardIdsJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (intent.hasExtra("cards_data")) {
            // True means the payloads are the app's shared config object, not data carried in the
            // intent.
            boolean isAppConfig = intent.getBooleanExtra("cards_data", false);
            if (isAppConfig) {
                cardsData = TheApp.appConfig;
            }
        }
        if (intent.hasExtra("card_index")) {
            currentIndex = intent.getIntExtra("card_index", 0);
        }

        if (intent.hasExtra("card_id")) {
            // Without this extra cardId stays -1, so the first save adds a new record.
            cardId = intent.getLongExtra("card_id", 0);
        }

        if (intent.hasExtra("opened_from")) {
            openedFrom = intent.getIntExtra("opened_from", 0);
            // A fresh launch starts with nothing pending to sync.
            pendingAction = 0;
        }

        setupPager();
        viewerToolbar.showToolbar(isLandscapeLayout());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        updateToolbarVisibility();
        return false;

    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog, stops the result waiter and disconnects the sign-in client before
        // the activity goes away.
        hideProgressDialog();
        handler.removeCallbacks(fragmentWaiter);
        if (signInClient != null) signInClient.disconnect();
        super.onDestroy();
    }

    public void updateToolbarVisibility() {
        if (currentFragment == null) {
            return;
        }
        // While editing the toolbar is only hidden in landscape or on short screens; otherwise it
        // is shown again and brought in front of the pager.
        if (currentFragment.isEditing()) {
            if (orientation == 2 || displayMetrics.heightPixels < dpToPx(728f)) {
                viewerToolbar.setVisibility(View.GONE);
            }
        } else {
            viewerToolbar.setVisibility(View.VISIBLE);
            viewerToolbar.showToolbar(isLandscapeLayout());
            viewerToolbar.bringToFront();
        }
    }

    /**
     * Saves the current card as a plain collection entry, with the theme title and no reminder;
     * when no user email is stored it signs in first and saves afterwards.
     */
    public void saveCardToCollection() {
        if (currentFragment == null) {
            return;
        }

        CardRecord cardData = currentFragment.toCardData();
        cardData.category = themeId;
        cardData.title = themeTitle;

        if (prefs.getString("pref_user_email", "").isEmpty()) {
            pendingSignInAction = 1;
            pendingCardData = cardData;
            startGoogleSignIn();
        } else {
            saveCard(cardData, 1);
        }
    }

    public void shareCard() {
        cardExporter = new CardManager(getApplicationContext(), themeId, orientation);
        //open share activity
        if (currentFragment != null) {
            currentFragment.setCopyrightVisible(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int userLevel = TheApp.getDataStore().getAdminLevel();
                    if (userLevel != 1 && userLevel != 2) {
                        uploadCardInfo(currentFragment);
                    }
                    String cardPath = currentFragment.exportCardToFile(true, themeId);
                    currentFragment.setCopyrightVisible(false);

                    // A null path means the export failed, so nothing is recorded or shared.
                    if (cardPath == null) {
                        Toast.makeText(CardViewerSliderActivity.this, "Failed to prepare card.", Toast.LENGTH_LONG).show();
                    } else {
                        String cardImage = currentFragment.getBackgroundImageId();
                        String cardId = null;

                        try {
                            // On failure the card id stays null and recordKeywords gets null.
                            cardId = cardIds.getString(pager.getCurrentItem());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        KeywordsUploader keywordsUploader = new KeywordsUploader(getApplicationContext());
                        keywordsUploader.recordKeywords(themeId, cardImage, currentFragment.getClipartImageIds(), cardId);

                        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);

                        intent.putExtra("extra_image_path", cardPath);
                        intent.putExtra("extra_share_title", themeTitle);
                        startActivity(intent);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onBackPressed() {

        // Back is handled in layers: the fragment may take it to drop focus, then editing ends,
        // then a hideable toolbar is hidden, and only after that does the activity close.
        if (currentFragment != null) {
            if (currentFragment.consumeFocusState()) {
                return;
            } else {
                if (currentFragment.isEditing()) {
                    showEditingControls();
                    return;
                }
            }
        }
        if (!viewerToolbar.isToolbarHidden() && (orientation == 2 || displayMetrics.heightPixels < dpToPx(728f))) {
            Log.v(TAG, "mViewerToolbar.isToolVisible() " + !viewerToolbar.isToolbarHidden());
            viewerToolbar.hideToolbar();
        } else {

            if (openedFrom == 5) {
                int currentIndex = pager.getCurrentItem();
                // For list mode 5 the last page is remembered per theme and orientation, for
                // example theme "x" in portrait is stored under the key prefix followed by "x1".
                prefs.putString("pref_last_public_card_index" + themeId + orientation, "" + currentIndex);
            }
            super.onBackPressed();
        }
    }

}
