/*
 * Shows a user's saved cards or reminders, chosen by the ExtraType extra, under a Google account.
 * onCreate builds a sign-in client when Google Play services are available. With no stored email
 * it starts sign-in: connecting the client and signing out first, then launching the sign-in
 * intent under request code 5264. handleSignInResult stores the account, points the list fragment
 * at the folder and starts a download. Downloads run once per card type and user, tracked by a
 * preference marker. downloadListener turns the data source's callbacks into progress snackbars
 * and list refreshes.
 */
package bys.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.callback.SelectionCallback;
import app.common.ui.dialogs.AlertDialogs;

import cardgallery.app.PrefsHelper;
import cardgallery.app.TheApp;
import app.fragments.CardListFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.snackbar.Snackbar;

import mbc.tools.finance.greetingcardsgallery.R;

public class SavedCardListActivity extends AppCompatActivity {

    private CardListFragment cardListFragment = null;
    private LinearLayout syncLayout;

    private GoogleApiClient apiClient;
    private PrefsHelper prefs;
    /**
     * 1 selects saved cards; any other value selects reminders, as updateTitle and
     * startCardDownload show.
     */
    private int cardType=1;
    private String category=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_cards);


        Toolbar myToolbar = (Toolbar) findViewById(R.id.mainToolBar);
        syncLayout= (LinearLayout) findViewById(R.id.layoutSyncing);

        setSupportActionBar(myToolbar);

        prefs=TheApp.getPrefsHelper();

        int status= GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            // The error dialog uses request code 10. apiClient then stays null, so requestSignIn
            // has nothing to do.
            GoogleApiAvailability.getInstance().getErrorDialog(this,status,10).show();
        } else {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile().requestEmail().build();

            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    // Once connected, the client signs out first. Only a successful sign-out
                    // launches the sign-in intent, under the code that onActivityResult checks.
                    if (apiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>(){
                            @Override
                            public void onResult(Status result) {
                                if(result.isSuccess()) {
                                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                                    startActivityForResult(signInIntent, 5264);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            });
        }


        cardListFragment= (CardListFragment) getFragmentManager().findFragmentById(R.id.fragSavedCards);

        Intent intent=getIntent();
        if(intent.hasExtra("ExtraType")) {
            // Without the extra, cardType keeps its default of 1.
            cardType = intent.getIntExtra("ExtraType",1);
        }
        if (intent.hasExtra("ExtraCategory")) {
            category = intent.getStringExtra("ExtraCategory");
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        AdView adViewSaved = findViewById(R.id.adViewMain);
        AdRequest adRequestSaved = new AdRequest.Builder().build();
        // This banner is requested whatever pref_show_ads holds.
        adViewSaved.loadAd(adRequestSaved);

        // A stored email skips sign-in. The folder is shown at once, and a download starts only if
        // this type and user have no marker yet.
        String email=prefs.getString("pref_user_email","");
        if(email.isEmpty()) {
            requestSignIn();
        } else {
            updateTitle(email);
            cardListFragment.setFolder(cardType,category);
            // The marker key joins the prefix, the type and the email: type 2 and user "user1"
            // give "pref_saved_cards_downloaded2user1".
            if(prefs.getString("pref_saved_cards_downloaded" + cardType + email,"").isEmpty()) {
                startCardDownload();
            }
        }
    }

    /**
     * Builds the title from the folder name with the email in small text. API 24 and later take
     * the flags form of Html.fromHtml; older versions use the one-argument form.
     */
    private void updateTitle(String email) {
        String title;
        if(cardType==1) {
            title = getString(R.string.SavedCards);
        } else {
            title = getString(R.string.Reminders);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setTitle(Html.fromHtml(title + ": <small>" + email + "</small>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            setTitle(Html.fromHtml(title + ": <small>" + email + "</small>"));
        }
    }

    private void requestSignIn() {
        // No client exists when Google Play services are unavailable
        if (apiClient == null) {
            return;
        }
        // A connected client signs out and launches sign-in here. Otherwise connect() lets
        // onConnected do the same sign-out and launch.
        if (apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status.isSuccess()) {
                                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                                startActivityForResult(signInIntent, 5264);
                            }
                        }
                    });

        } else {

            apiClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request code is handled; other results reach only the superclass.
        if (requestCode == 5264) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A null or failed result shows a toast and leaves the current user and list unchanged.
        if(result==null || !result.isSuccess()) {
            Log.v("SavedCardListActivity","Sign in reuslt "+result);
            Toast.makeText(this, getString(R.string.signInError), Toast.LENGTH_SHORT).show();
            return;
        }

        GoogleSignInAccount acct = result.getSignInAccount();
        if(acct!=null) {
            String name=acct.getDisplayName();
            String email=acct.getEmail().replace("@gmail.com", "").replace(".","");
            prefs.putString("pref_user_name",name);
            prefs.putString("pref_user_email",email);
            TheApp.getDataStore().checkAdminLevel(email);
            TheApp.getCardDataSource().loadUserPrefs(email);
            String downloaded = prefs.getString("pref_saved_cards_downloaded" + cardType + email, "");
            // The download runs only when this type and user are not yet marked; the folder is set
            // either way.
            if(downloaded.isEmpty()) {
                startCardDownload();
            }
            cardListFragment.setFolder(cardType,category);
            updateTitle(email);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Admin level 1 gets the admin menu.
        if(TheApp.getDataStore().getAdminLevel()==1) {
            inflater.inflate(R.menu.actions_menu_saved_cards_admin, menu);
        } else {
            inflater.inflate(R.menu.actions_menu_saved_cards, menu);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(searchListener);
        return super.onCreateOptionsMenu(menu);
    }

    private SearchView.OnQueryTextListener searchListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Each keystroke passes the query to the list fragment.
            cardListFragment.setSearchText(query);
            return false;
        }
    };

    /**
     * Holds the snackbar shown most recently; each progress step replaces it with a new one.
     */
    Snackbar snackbar;
    /**
     * Counts progress through the current download against totalCount, which onPositionChanged
     * sets.
     */
    int downloadedCount=0;
    int totalCount=0;
    /**
     * The marker of the user and type being downloaded. It is written once every card has
     * arrived, and a failed card clears it so that a later start downloads again.
     */
    String downloadMarker;

    private SelectionCallback downloadListener=new SelectionCallback() {
        @Override
        public void onSelected(String id) {
            // onPositionChanged sets the total and the count to 1, the card being fetched. Each
            // item then increments before showing progress, so with 3 cards the messages read "1
            // of 3", "2 of 3", "3 of 3", then completed.
            downloadedCount++;
            if(downloadedCount<=totalCount) {
                snackbar = Snackbar.make(syncLayout, "Downloading " + downloadedCount +" of " + totalCount, Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            } else {
                // Reached once downloadedCount passes totalCount. With 3 cards, the third callback
                // raises the count to 4.
                snackbar = Snackbar.make(syncLayout, getString(R.string.DownloadCompleted), Snackbar.LENGTH_LONG);
                snackbar.show();
                // The marker is written only if no card failed since the download started.
                if (downloadMarker != null) prefs.putString(downloadMarker, "y");
            }
            if (cardListFragment != null) {
                // The list refreshes on every progress step, so cards appear as they arrive.
                cardListFragment.refreshCards();
            }
        }

        @Override
        public void onCleared(String id) {
            // A failed card still advances the count so the completed message can still appear.
            // Clearing the marker makes the next start download again.
            downloadedCount++;
            downloadMarker = null;
        }

        @Override
        public void onPositionChanged(int i) {
            totalCount=i;
            downloadedCount=1;
            // Zero cards marks the download done right away and shows the no-cards message.
            if(i==0){
                prefs.putString(downloadMarker, "y");
                snackbar = Snackbar.make(syncLayout, getString(R.string.NoCardsAvailableForDownload), Snackbar.LENGTH_LONG);
            } else {
                snackbar = Snackbar.make(syncLayout, "Downloading " + downloadedCount +" of " + totalCount, Snackbar.LENGTH_INDEFINITE);
            }

            snackbar.show();
        }
    };
    /**
     * Resets progress and builds the marker from cardType and the stored email before starting.
     * The indefinite snackbar stays until onPositionChanged replaces it. Type 1 downloads saved
     * cards; other types download scheduled cards.
     */
    private void startCardDownload() {

        downloadedCount=0;
        downloadMarker = "pref_saved_cards_downloaded" + cardType + prefs.getString("pref_user_email", "");

        snackbar = Snackbar.make(syncLayout, R.string.DownloadingCardsList, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();

        if(cardType==1)
            TheApp.getCardDataSource().downloadSavedCards(downloadListener);
        else
            TheApp.getCardDataSource().downloadScheduledCards(downloadListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_change_user:
                // Reruns the sign-out and sign-in flow so another account can be chosen.
                requestSignIn();
                return true;

            // Views any typed user id. It always downloads saved cards, whatever cardType is, and
            // does not store the typed id as the account; the download marks that id's saved cards.
            case R.id.action_change_to_any_user:

                final EditText input = new EditText(this);

                AlertDialogs.showViewDialog(this, "", input, "OK", null, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The typed text is used exactly as entered, without the stripping
                                // applied in handleSignInResult.
                                String email = input.getText().toString();

                                TheApp.getDataStore().checkAdminLevel(email);
                                TheApp.getCardDataSource().loadUserPrefs(email);
                                cardListFragment.setFolder(cardType,category);
                                updateTitle(email);

                                snackbar = Snackbar.make(syncLayout, R.string.DownloadingCardsList, Snackbar.LENGTH_INDEFINITE);
                                snackbar.show();

                                downloadMarker = "pref_saved_cards_downloaded1" + email;
                                TheApp.getCardDataSource().downloadSavedCards(downloadListener);
                            }
                        });

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The client exists only when Play services were available.
        if (apiClient != null) apiClient.disconnect();
        super.onDestroy();
    }
}
