/*
 * Shows one theme's cards in a two-tab pager, portrait and landscape, once the shared card data
 * manager reports its data is ready. It wraps that gallery with a banner ad, an interstitial ad
 * and menu shortcuts to saved cards, reminders and the public gallery. onCreate reads the theme id
 * and title from the launching intent before starting the load, so the pager built in the ready
 * callback receives them. Search text goes to whichever tab is current, and queries that match few
 * cards are tallied in a keyword object that is written out on back press. Menu item visibility
 * depends on stored card counts for the theme and is refreshed whenever the activity resumes.
 */
package bys.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cardgallery.app.TheApp;
import app.fragments.CardsGalleryFragment;

import app.cards.CardDataManager;
import app.cards.KeywordsUploader;
import app.cards.OnCardsReadyListener;
import app.dorlaren.CardDataSource;
import app.grid.CardsGalleryPagerAdapter;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONObject;

public class CardsGalleryActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CardsGalleryPagerAdapter pagerAdapter;
    /**
     * Index of the selected tab, written only by the page change listener; it starts at 0, the
     * portrait tab, before any swipe.
     */
    private int currentPage;

    private String[] tabTitles = new String[]{"Portrait", "Landscape"};
    private int[] tabIcons = {
            R.drawable.portrait64,
            R.drawable.landscape64
    };

    // The fragments
    private CardsGalleryFragment portraitFragment = null;
    private CardsGalleryFragment landscapeFragment = null;

    private MenuItem savedCardsItem;
    private MenuItem remindersItem;

    private CardDataManager dataLoader;
    private CardDataSource cardStats;

    private InterstitialAd interstitialAd;
    /**
     * Stays empty unless the intent supplies a theme id; the same value scopes card counts,
     * keyword storage and the extras passed to other screens.
     */
    private String themeId = "";
    private String themeTitle = "";
    /**
     * Per-query tallies built by the search listener and handed to the uploader in onBackPressed;
     * they are kept only in memory until then.
     */
    private JSONObject keywords = new JSONObject();

    /**
     * Shows each menu item only when the theme has at least one stored card of the matching type:
     * 1 for saved cards and 2 for reminders, the same codes sent as ExtraType in
     * onOptionsItemSelected. Both items are null until onCreateOptionsMenu runs, and stay null if
     * the inflated menu lacks them, so each is checked before use.
     */
    private void updateMenuItems() {
        if (savedCardsItem != null) {
            int numCards = cardStats.countCards(1, this.themeId);
            if (numCards == 0) {
                savedCardsItem.setVisible(false);
            } else {
                savedCardsItem.setVisible(true);
            }
        }

        if (remindersItem != null) {
            int numCards = cardStats.countCards(2, this.themeId);
            if (numCards == 0) {
                remindersItem.setVisible(false);
            } else {
                remindersItem.setVisible(true);
            }
        }
    }

    /**
     * Filters only the visible tab on every text change and returns false so the SearchView keeps
     * its default handling.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            int numCards = 0;

            // The activity pager adapter can be null occasionally
            if (null == pagerAdapter) {
                return false;
            }

            // The fragment is read again from the adapter rather than taken from the fields set in
            // setupViewPager, and the result overwrites the field for that tab.
            switch (currentPage) {
                case 0:
                    portraitFragment = ((CardsGalleryFragment) pagerAdapter.getCurrentFragment());
                    if (portraitFragment != null) {
                        numCards = portraitFragment.filterCards(newText);
                    }
                    break;
                case 1:
                    landscapeFragment = ((CardsGalleryFragment) pagerAdapter.getCurrentFragment());
                    if (landscapeFragment != null) {
                        numCards = landscapeFragment.filterCards(newText);
                    }
                    break;
            }

            // Queries matching fewer than three cards are counted in lower case. For example,
            // typing "Cat" produces the changes "C", "Ca" and "Cat", and each one with two matches
            // adds a count for "c", "ca" and "cat". If no fragment was found, numCards stays 0 and
            // the text is counted as well.
            if (numCards < 3) {
                KeywordsUploader.countKeyword(keywords, newText.toLowerCase());
            }
            return false;
        }
    };

    /**
     * Runs from the data manager's ready callback, so themeId and themeTitle must already have
     * been read from the intent by then.
     */
    private void setupViewPager() {
        // Set toolbar title to indicate current theme
        setSupportActionBar(toolbar);

        pagerAdapter = new CardsGalleryPagerAdapter(getSupportFragmentManager(), this.themeId, this.themeTitle);

        // Add fragments (tabs) to the pager adapter
        pagerAdapter.setTitles(tabTitles);

        // Add the adapter to the view pager
        viewPager.setAdapter(pagerAdapter);
        // Builds the tabs from the adapter's pages, which is why the titles are set on the adapter
        // first.
        tabLayout.setupWithViewPager(viewPager);

        // Remember the fragment objects
        portraitFragment = (CardsGalleryFragment) pagerAdapter.getItem(0);
        landscapeFragment = (CardsGalleryFragment) pagerAdapter.getItem(1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Persist the keywords
        KeywordsUploader ku = new KeywordsUploader(getApplicationContext());
        // Keywords are stored under the "crd" kind and the theme id on every back press, before
        // any ad check, so turning ads off does not stop them being saved.
        ku.storeKeywords("crd", themeId, keywords);
        if (!TheApp.getPrefsHelper().getBoolean("pref_show_ads", Boolean.TRUE)) {
            return;
        }
        // The pager does not exist yet if the data manager has not reported ready.
        if (pagerAdapter == null) {
            return;
        }
        CardsGalleryFragment fragment = (CardsGalleryFragment) pagerAdapter.getCurrentFragment();
        // The interstitial is offered only when the current tab has its card viewer open;
        // otherwise the back press passes without an ad.
        if (fragment != null && fragment.isCardViewerOpened()) {
            if (interstitialAd != null) {
                interstitialAd.show(CardsGalleryActivity.this);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_layout);

        // Build the ad request
        final AdRequest adRequest = new AdRequest.Builder().build();

        // Prepare interstitial ad
        String TAG = "CardsGalleryTabActivity";
        // The interstitial load is asynchronous and interstitialAd stays null until onAdLoaded, so
        // onBackPressed has to handle a missing ad. The same AdRequest is reused for the banner
        // below.
        InterstitialAd.load(
                this,
                getString(R.string.interstitialAdUnitId),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error
                        Log.i(TAG, adError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd iAd) {
                        interstitialAd = iAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                        Log.i(TAG, "onAdLoaded");
                    }
                });

        // Get references to views
        toolbar = (Toolbar) findViewById(R.id.mainToolBar);
        tabLayout = (TabLayout) findViewById(R.id.mainTabLayout);
        viewPager = (ViewPager) findViewById(R.id.mainViewPager);

        setSupportActionBar(toolbar);
        cardStats = TheApp.getCardDataSource();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //set up advertisement
        final AdView adView = (AdView) findViewById(R.id.adViewGallery);
        // The banner starts hidden and is made visible only by onAdLoaded, so when ads are off or
        // loading fails it takes no room.
        adView.setVisibility(View.GONE);
        // The preference defaults to true, so ads show unless it has been turned off.
        if (TheApp.getPrefsHelper().getBoolean("pref_show_ads", Boolean.TRUE)) {
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    Log.i("Ads", "onAdLoaded");
                }

                @Override
                public void onAdClosed() {
                    Log.i("Ads", "onAdClosed");
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Log.i("Ads", "onAdOpened");
                }
            });

            adView.loadAd(adRequest);
        }

        /* Get the intent */
        Intent intent = getIntent();
        // Missing extras leave themeId and themeTitle empty and keep the default title.
        if (intent.hasExtra("extra_card_theme_id")) {
            themeId = intent.getStringExtra("extra_card_theme_id");
        }

        if (intent.hasExtra("extra_card_theme_title")) {
            themeTitle = intent.getStringExtra("extra_card_theme_title");
            setTitle(themeTitle);
        }

        // The listener is set before load() so a ready signal, even one fired during that call,
        // finds it. The manager instance is shared, which is why onDestroy clears this listener.
        dataLoader = CardDataManager.getInstance(getApplicationContext());
        dataLoader.setListener(new OnCardsReadyListener() {
            @Override
            public void onReady() {
                setupViewPager();
            }
        });
        dataLoader.load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu:this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Admin level 1 gets the admin menu and any other level gets the regular one. Both
        // resources must define action_search, since its action view is used unconditionally
        // below.
        if (TheApp.getDataStore().getAdminLevel() != 1) {
            inflater.inflate(R.menu.actions_menu_card_gallery, menu);
        } else {
            inflater.inflate(R.menu.actions_menu_card_gallery_admin, menu);
        }

        // Keep references to some items
        savedCardsItem = menu.findItem(R.id.mnuSavedCards);
        remindersItem = menu.findItem(R.id.mnuReminders);
        // The menu items exist only from this point, so visibility is computed here as well as in
        // onResume.
        updateMenuItems();

        //add search funtionality
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The searchable configuration is looked up for this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(searchListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Saved cards and reminders open the same list screen and differ only by ExtraType 1 or 2,
        // with the theme sent as ExtraCategory. The public gallery takes the theme under
        // extra_card_theme_id, the key it reads in its own onCreate.
        if (id == R.id.mnuSavedCards) {
            intent = new Intent(this, SavedCardListActivity.class);
            intent.putExtra("ExtraType", 1);
            intent.putExtra("ExtraCategory", themeId);
            this.startActivity(intent);
            return true;
        } else if (id == R.id.mnuReminders) {
            intent = new Intent(this, SavedCardListActivity.class);
            intent.putExtra("ExtraType", 2);
            intent.putExtra("ExtraCategory", themeId);
            this.startActivity(intent);
            return true;
        } else if (id == R.id.mnuPublicCards) {
            intent = new Intent(this, CardsGalleryActivityPublic.class);
            intent.putExtra("extra_card_theme_id", themeId);
            this.startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the saved list screen may have changed the counts, so visibility is
        // recomputed here.
        updateMenuItems();
    }

    @Override
    protected void onDestroy() {
        // The shared data manager lets go of this activity, so a late load builds no pager here.
        dataLoader.setListener(null);
        super.onDestroy();
    }
}
