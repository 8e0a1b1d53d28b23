/*
 * Shows MainActivity's theme grid from a theme list cached in prefs, then checks its order and its
 * search. setUp builds six themes dated relative to today: two share the date 1970-01-01, one has
 * no date, and one falls yesterday. They are cached with a timestamp equal to the server's, so the
 * cached list is the one shown. titles reads every row's title from the adapter.
 */
package cardgallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.fragments.ThemeListFragment;
import bys.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mbc.tools.finance.greetingcardsgallery.R;

/** The theme list's order (upcoming, undated, later, next year) and its search over title, tags and date. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListRulesTest {

    private MainActivity activity;
    private GridView grid;
    private ThemeListFragment fragment;

    /**
     * Returns today plus offset days as yyyy-MM-dd. Locale.US keeps the digits ASCII whatever the
     * device locale is.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Hand-built theme JSON with category set to the title in lower case. A null date leaves the
     * date key out entirely.
     */
    private static String theme(String title, String tags, String date) {
        return "{\"title\":\"" + title + "\",\"category\":\"" + title.toLowerCase() + "\",\"tags\":\"" + tags
                + "\",\"imgkey\":\"none\"" + (date == null ? "" : ",\"date\":\"" + date + "\"") + "}";
    }

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        Context app = RuntimeEnvironment.getApplication();
        // a config and a theme list cached as fresh as the server's, so this list is what shows
        String themes = "{\"timestamp\":\"2\",\"data\":[" + theme("Soon", "cake", day(3)) + "," + theme("Undated2", "b", "1970-01-01")
                + "," + theme("Passed", "old", day(-1)) + "," + theme("Tomorrow", "party", day(1)) + ","
                + theme("Undated1", "a", "1970-01-01") + "," + theme("NoDate", "x", null) + "]}";
        // pref_last_updated_card_id points the theme endpoint at the local test server, next to
        // the cached list and its timestamp.
        AppHost.prefs().edit()
                .putString("pref_last_updated_card_id", "{\"theme\":\"http://127.0.0.1:8765/theme?q=\"}")
                .putString("pref_ThemeInfoJSON", themes).putString("pref_ThemeInfoTimeStamp", "2").commit();
        // The grid and the fragment are looked up only after launch has set MainActivity up.
        activity = AppHost.launch();
        grid = activity.findViewById(R.id.gridPlayList);
        fragment = (ThemeListFragment) activity.getFragmentManager().findFragmentById(R.id.fragThemeList);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) row.findViewById(R.id.txtFileName)).getText().toString());
        }
        return titles;
    }

    @Test
    public void upcomingByDateThenUndatedInOrderThenPassedMovedToNextYear() {
        // a theme without a date is left out
        assertEquals(List.of("Tomorrow", "Soon", "Undated2", "Undated1", "Passed"), titles());
        // Row 4 is Passed. Its date has already gone by, so its shown date ends with next year.
        View passed = grid.getAdapter().getView(4, null, grid);
        Calendar passedDay = Calendar.getInstance();
        passedDay.add(Calendar.DAY_OF_YEAR, -1);
        // The expected year is taken from yesterday, so around New Year it is the year that
        // yesterday fell in, plus one.
        String expected = String.valueOf(passedDay.get(Calendar.YEAR) + 1);
        assertTrue(((TextView) passed.findViewById(R.id.txtOccasionTime)).getText().toString().endsWith(expected));
    }

    @Test
    public void searchMatchesTitleTagsOrDateAndShortQueriesShowAll() {
        // A one-letter query counts as too short: it reports 0 matches, yet the grid shows all
        // five themes.
        assertEquals(0, fragment.filterThemes("s"));
        assertEquals(5, grid.getAdapter().getCount());

        // Matching ignores case and covers tags: PARTY finds Tomorrow through its tag "party", and
        // that row shows its tags view.
        assertEquals(1, fragment.filterThemes("PARTY"));
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Tomorrow", ((TextView) row.findViewById(R.id.txtFileName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtTags).getVisibility());

        String tomorrowYear = day(1).substring(0, 4);
        // every dated theme shows its year; undated ones have no formatted date to match
        assertTrue(fragment.filterThemes(tomorrowYear) >= 1);
        assertFalse(titles().contains("Undated1"));

        // A query with no match also returns 0, so a 0 on its own does not tell a too-short query
        // from a miss.
        assertEquals(0, fragment.filterThemes("zzz"));
    }
}
