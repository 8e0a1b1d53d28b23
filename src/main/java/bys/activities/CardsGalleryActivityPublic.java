/*
 * Builds the same two-tab portrait and landscape pager as the private gallery, but directly in
 * onCreate, with no data load, no ads and no menu. The theme id and title come from the launching
 * intent and are read before setupViewPager so the adapter receives them; the title also replaces
 * the screen title. A page change listener tracks which tab is current.
 */
package bys.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.fragments.GalleryFragment;

import app.grid.CardsPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import mbc.tools.finance.greetingcardsgallery.R;

/**
 * Activity that displays cards that belong to a single theme. Cards with similar
 * orientation, portrait or landscape, are grouped together in tabs.
 */
public class CardsGalleryActivityPublic extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CardsPagerAdapter pagerAdapter;
    /**
     * Set only by onPageSelected; it stays 0, the portrait tab, until the user swipes.
     */
    private int currentPage;

    private String[] tabTitles = new String[]{"Portrait", "Landscape"};
    private int[] tabIcons = {
            R.drawable.portrait64,
            R.drawable.landscape64
    };

    // The fragments
    private GalleryFragment portraitFragment = null;
    private GalleryFragment landscapeFragment = null;

    private String themeCategory = "";
    /**
     * Stays empty if the launching intent has no theme id, and is then passed to the adapter as it
     * is.
     */
    private String themeId = "";
    private String themeTitle = "";

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            switch (currentPage) {
                case 0:
                    portraitFragment = ((GalleryFragment) pagerAdapter.getCurrentFragment());
                    if (portraitFragment != null) {
                        portraitFragment.applyFilter(newText);
                    }
                    break;
                case 1:
                    landscapeFragment = ((GalleryFragment) pagerAdapter.getCurrentFragment());
                    if (landscapeFragment != null) {
                        landscapeFragment.applyFilter(newText);
                    }
                    break;
            }

            return false;
        }
    };

    /**
     * Called once from onCreate after the intent has been read, so the adapter gets the final
     * themeId and themeTitle.
     */
    private void setupViewPager() {
        // Set toolbar title to indicate current theme
        setSupportActionBar(toolbar);

        // Setup adapter
        pagerAdapter = new CardsPagerAdapter(getSupportFragmentManager(), themeId, themeTitle);

        // Add fragments (tabs) to the pager adapter
        pagerAdapter.setTitles(tabTitles);

        // Add the adapter to the view pager
        viewPager.setAdapter(pagerAdapter);
        // Tab titles come from the adapter, so setTitles must run before this call.
        tabLayout.setupWithViewPager(viewPager);

        // Remember the fragment objects
        portraitFragment = (GalleryFragment) pagerAdapter.getItem(0);
        // These references hold whatever the adapter's getItem returned at setup time.
        landscapeFragment = (GalleryFragment) pagerAdapter.getItem(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_layout);

        // Get references to views
        toolbar = (Toolbar) findViewById(R.id.mainToolBar);
        tabLayout = (TabLayout) findViewById(R.id.mainTabLayout);
        viewPager = (ViewPager) findViewById(R.id.mainViewPager);

        setSupportActionBar(toolbar);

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

        // Get the intent
        Intent intent = getIntent();
        if (intent.hasExtra("extra_card_theme_id")) {
            themeId = intent.getStringExtra("extra_card_theme_id");
        }

        // setTitle runs only when the extra is present; otherwise the default title stays.
        if (intent.hasExtra("extra_card_theme_title")) {
            themeTitle = intent.getStringExtra("extra_card_theme_title");
            setTitle(themeTitle);
        }

        // Unlike the private gallery, the pager is built at once instead of waiting for a data
        // ready callback.
        setupViewPager();
    }
}
