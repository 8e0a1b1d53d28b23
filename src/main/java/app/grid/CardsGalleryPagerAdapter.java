/*
 * Creates two fixed fragments in the constructor and serves them by position. setPrimaryItem
 * records which one the pager currently shows, so callers can get it through getCurrentFragment.
 */
package app.grid;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import app.fragments.CardsGalleryFragment;

/**
 * The gallery's two tabs: portrait cards (orientation_type 1) and landscape cards (2) of one
 * theme. Both fragments are made up front, so getItem hands out the same objects the pager shows.
 * Only the shown tab keeps its user-visible hint, which its long-press menu checks.
 */
public class CardsGalleryPagerAdapter extends FragmentStatePagerAdapter {

    private final Fragment[] fragments = new Fragment[2];
    private String[] titles = new String[0];
    private Fragment currentFragment;

    public CardsGalleryPagerAdapter(FragmentManager fragmentManager, String themeId, String themeTitle) {
        // With this behaviour the pager calls setUserVisibleHint when the current page changes,
        // instead of limiting the off-screen fragment's lifecycle.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        for (int i = 0; i < fragments.length; i++) {
            Bundle args = new Bundle();
            // Position 0 gets orientation 1 and position 1 gets orientation 2.
            args.putInt("orientation_type", i + 1);
            args.putString("theme_id", themeId);
            args.putString("theme_title", themeTitle);
            // newFragment runs inside the constructor, so a subclass override runs before that
            // subclass's own fields are set.
            fragments[i] = newFragment();
            fragments[i].setArguments(args);
        }
    }

    protected Fragment newFragment() {
        return new CardsGalleryFragment();
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Before setTitles is called, or for positions past the array, the tab has no title.
        return position < titles.length ? titles[position] : null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Stays null until the pager first picks a primary item.
        currentFragment = (Fragment) object;
    }
}
