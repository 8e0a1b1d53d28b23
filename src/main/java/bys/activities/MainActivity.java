/*
 * Runs the main screen: a theme list fragment under a toolbar, with a navigation drawer, a search
 * box and an optional banner ad. onCreate first compares the stored latest version code with the
 * installed one and may offer the store page. It then wires the drawer and title and starts
 * loading card data; when CardDataManager reports ready, its asset names become the FAQ,
 * disclaimer and theme-list URLs. A database listener pushes newer card data into the same
 * manager, and the messaging token is posted to the data store. Searches filter the theme list,
 * and queries that match no theme are counted in cardsJson, which is stored when back leaves the
 * screen.
 */
package bys.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.cards.CardDataManager;
import app.cards.DisplayUtils;
import app.cards.KeywordsUploader;
import app.cards.OnCardsReadyListener;
import app.common.ui.dialogs.AlertDialogs;

import cardgallery.app.PrefsHelper;
import cardgallery.app.TheApp;
import app.fragments.ThemeListFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Looked up in onCreate and used by the ready listener, the search listener and the renew
     * action.
     */
    private ThemeListFragment themeListFragment = null;
    private CardDataManager dataManager;

    /**
     * Collects counts of search words that matched no theme. onQueryTextChange fills it and
     * onBackPressed hands it to KeywordsUploader for storage.
     */
    private JSONObject cardsJson=new JSONObject();
    private int storedValue;

    /**
     * Both stay null until the data manager is ready, and their drawer entries do nothing until
     * then.
     */
    private String faqUrl=null;
    private String disclaimerUrl=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PrefsHelper prefs= TheApp.getPrefsHelper();

        String version = "";
        // An empty stored code means no update prompt is shown.
        String oldVersion = prefs.getString("pref_latest_version_code", "");
        try {
            String packageName = getPackageName();
            PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
            version = pInfo.versionName + "";
            // The codes are compared as strings, so any difference, higher or lower, triggers the
            // prompt.
            String newVersion = pInfo.versionCode + "";
            // Prompt for an update when a different latest version code was stored
            if (!oldVersion.isEmpty() && oldVersion.compareTo(newVersion) != 0) {
                String storedVersionName = TheApp.getPrefsHelper().getString("pref_latest_version_name", "");
                String storedVersionFeature = TheApp.getPrefsHelper().getString("pref_latest_version_feature", "");
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                AlertDialogs.showConfirmDialog(MainActivity.this, getString(R.string.NewVersion)
                                + " " + storedVersionName + " " + getString(R.string.IsAvialbleInPlaystore)
                                + "\n\n" + getString(R.string.WhatsNew) + "\n" + storedVersionFeature,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming opens the store page and finishes this activity.
                                MainActivity.this.startActivity(intent);
                                finish();
                            }
                        });
                // The stored code is cleared as soon as the dialog is shown, so each stored value
                // prompts only once, even if the dialog is dismissed.
                TheApp.getPrefsHelper().putString("pref_latest_version_code", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        themeListFragment= (ThemeListFragment) getFragmentManager().findFragmentById(R.id.fragThemeList);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,myToolbar ,
                R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        // syncState draws the drawer indicator on the toolbar.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_drawer);
        navigationView.setNavigationItemSelectedListener(this);

        View headerLayout = navigationView.getHeaderView(0);
        TextView txtVersion=(TextView)headerLayout.findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.Version) + " " + version);

        String titleText=" "+getString(R.string.Gallery)+"    v "+version;
        Spannable sbt = new SpannableString(titleText);
        // The smaller span starts just after the gallery word. With a 7-letter string and version
        // 1.2, the title " Gallery    v 1.2" has 17 characters, start is 8, and characters 8 to 17
        // are drawn at 0.55 size.
        int start = (" "+getString(R.string.Gallery)).length();
        sbt.setSpan(new RelativeSizeSpan(0.55f), start, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(sbt);

        storedValue = DisplayUtils.getDisplaySize(getApplicationContext());

        // The manager is a shared instance built from the application context. The listener is set
        // before load() so that it is in place when loading reports ready.
        dataManager=CardDataManager.getInstance(getApplicationContext());
        dataManager.setListener(new OnCardsReadyListener() {
            @Override
            public void onReady() {
                faqUrl = dataManager.getAssetName(12);
                disclaimerUrl = dataManager.getAssetName(13);

                String themeUrl = dataManager.getAssetName(11);
                // The theme URL also becomes the base for the renew action in
                // onNavigationItemSelected.
                themeListFragment.setServerUrl(themeUrl);
            }
        });

        dataManager.load();

        TheApp.getDataStore().listenRouter(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot value is treated as a string map; a node with no value gives null
                // and is ignored.
                Map<String, String> map = (HashMap<String, String>) dataSnapshot.getValue();
                if(map!=null) {
                    JSONObject jsonObject = new JSONObject(map);
                    // Only data carrying a "theme" key replaces the card data. Its JSON text is
                    // also saved under pref_last_updated_card_id.
                    if (jsonObject.has("theme")) {
                        dataManager.setCardData(jsonObject);
                        TheApp.getPrefsHelper().putString("pref_last_updated_card_id",jsonObject.toString());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        final AdView adViewMain = (AdView) findViewById(R.id.adViewMain);

        // The ad view stays hidden until onAdLoaded shows it, so no empty banner area appears.
        adViewMain.setVisibility(View.GONE);
        // pref_show_ads defaults to true. When it is false, MobileAds is never initialised and the
        // ad view stays gone.
        if(TheApp.getPrefsHelper().getBoolean("pref_show_ads" ,true)) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adViewMain.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    Log.i("Ads", "onAdClosed");
                }

                @Override
                public void onAdLoaded() {
                    adViewMain.setVisibility(View.VISIBLE);
                    Log.i("Ads", "onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    Log.i("Ads", "onAdOpened");
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adViewMain.loadAd(adRequest);
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token fetch is skipped without retry or message.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        TheApp.getDataStore().postFcmToken(token);
                    }
                });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // The admin level is read each time the menu is built; level 1 gets the admin menu.
        if(TheApp.getDataStore().getAdminLevel()==1) {
            inflater.inflate(R.menu.actions_menu_main_admin, menu);
        } else {
            inflater.inflate(R.menu.actions_menu_main, menu);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard's full-screen editor from covering the list.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(searchQueryListener);
        searchView.setQueryHint(getString(R.string.SearchForAnOccasion));
        return super.onCreateOptionsMenu(menu);
    }

    private SearchView.OnQueryTextListener searchQueryListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Hidden query that shows the data manager's debug info
            if(query.compareTo("milk5gilas")==0) {
                AlertDialogs.showMessageDialog(MainActivity.this, "", dataManager.describe(), 0, null);
            }
            // Returning false leaves submit handling to the SearchView.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Every keystroke refilters the theme list. The query is lowercased before counting,
            // so "Eid" and "eid" add to the same keyword.
            int matchCount=themeListFragment.filterThemes(query);
            if(matchCount==0) {
                KeywordsUploader.countKeyword(cardsJson, query.toLowerCase());
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The export item is consumed with no action. action_renew_theme is acted on in
        // onNavigationItemSelected.
        switch (id) {
            case R.id.action_renew_theme:
                // Forwarding also closes the drawer and returns true.
                return onNavigationItemSelected(item);
            case R.id.action_export_saved_card_thumbnails:
                return true;
        }


        // Other items, including the search item, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.mnuSavedCards:
                Intent intent=new Intent(MainActivity.this,SavedCardListActivity.class);
                // SavedCardListActivity reads ExtraType as its cardType: 1 for saved cards, 2 for
                // reminders.
                intent.putExtra("ExtraType",1);
                startActivity(intent);
            break;
            case R.id.mnuReminders:
                intent=new Intent(MainActivity.this,SavedCardListActivity.class);
                intent.putExtra("ExtraType",2);
                startActivity(intent);
            break;
            case R.id.mnuFAQ:
                if(faqUrl!=null) {
                    Intent storeServer = new Intent(MainActivity.this, HtmlInfoActivity.class);
                    storeServer.putExtra("web_url", faqUrl);
                    storeServer.putExtra("web_title", getString(R.string.Faq));
                    startActivity(storeServer);
                }
            break;
            case R.id.mnuDisclaimer:
                if(disclaimerUrl!=null) {
                    Intent storeServer = new Intent(MainActivity.this, HtmlInfoActivity.class);
                    storeServer.putExtra("web_url", disclaimerUrl);
                    storeServer.putExtra("web_title", getString(R.string.Disclaimer));
                    startActivity(storeServer);
                }
            break;
            case R.id.mnuHelpUs:
                Intent helpIntent=new Intent(MainActivity.this,HelpUsActivity.class);
                startActivity(helpIntent);
                break;

            case R.id.action_renew_theme:
                if(themeListFragment!=null) {

                    String themeDataUrl=themeListFragment.getServerUrl();
                    Intent storeServer = new Intent(MainActivity.this, HtmlInfoActivity.class);
                    // The marker is appended with no separator, so a theme URL ending in "/" gets
                    // RENEW_THEME_DATA as its last path segment.
                    storeServer.putExtra("web_url",themeDataUrl+"RENEW_THEME_DATA");
                    storeServer.putExtra("web_title","Renewing Cards... ");
                    startActivity(storeServer);
                }
            break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is closed for every item, including items forwarded from the options menu.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout) ;
        // The first back press only closes an open drawer.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            KeywordsUploader kp = new KeywordsUploader(getApplicationContext());
            // Collected keyword counts are stored only when back actually leaves the screen.
            kp.storeThemeKeywords(cardsJson);

            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared data manager lets go of this activity and its theme list.
        dataManager.setListener(null);
        super.onDestroy();
    }


}
