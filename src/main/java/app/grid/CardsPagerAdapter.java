/*
 * Keeps the parent's arguments and tab handling and only swaps the fragment class each tab gets.
 */
package app.grid;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.fragments.GalleryFragment;

/**
 * The public gallery's portrait and landscape tabs, the same pager with GalleryFragments.
 */
public class CardsPagerAdapter extends CardsGalleryPagerAdapter {

    public CardsPagerAdapter(FragmentManager fragmentManager, String themeId, String themeTitle) {
        super(fragmentManager, themeId, themeTitle);
    }

    @Override
    protected Fragment newFragment() {
        // Called from the parent constructor, so it must not rely on fields of this class.
        return new GalleryFragment();
    }
}
