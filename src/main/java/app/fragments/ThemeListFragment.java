/*
 * Lists greeting card themes in a grid ordered by how near their occasion dates are, and opens the
 * card gallery for a tapped theme. A ThemeLoader created in onCreateView reports loaded themes;
 * its callback stores them and runs applyFilter, which either sorts every theme with sortThemes
 * or, for search text longer than one character, keeps the themes whose title, tags or formatted
 * date match. ThemeAdapter draws rows from visibleThemes and highlights the search text in them.
 * setServerUrl and filterThemes use the loader and adapter, so they need onCreateView to have run
 * first.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bys.activities.CardsGalleryActivity;

import app.common.util.time.DateFormatter;
import app.common.util.text.SearchHighlighter;
import app.cards.KeywordsUploader;
import app.cards.ThemesListener;
import app.cards.ThemeLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListFragment extends Fragment {

    private ImageLoader imageLoader;
    /**
     * File names in the ThmIcons asset folder; stays null if listing it throws.
     */
    List<String> iconFiles;

    private Context context;
    private AssetManager assetManager;
    Typeface typeface;

    /**
     * Raw array from the loader, null until the first load; sortThemes rewrites the "date" values
     * of its objects in place.
     */
    private JSONArray themes = null;
    /**
     * The list the adapter draws and the click handler indexes, so taps always follow the current
     * filter and sort.
     */
    private List<JSONObject> visibleThemes = null;
    private ThemeAdapter adapter = null;
    private ThemeLoader themeLoader = null;
    /**
     * Empty until setServerUrl is called; icons not found in the assets are fetched only when it
     * is non-empty.
     */
    private String serverUrl = "";
    String searchText = "";
    /**
     * Used both to parse and to write back the "date" values, so they keep the yyyy-MM-dd form.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * With search text of zero or one character it shows all themes sorted but returns 0. With
     * longer text it returns the match count and keeps the loader's order unsorted. Example: "a"
     * returns 0; "ab" returns the number of matching themes. A theme missing "title", "tags" or
     * "date" throws JSONException and is left out.
     */
    private int applyFilter() {
        int nVisible = 0;
        int length = searchText.length();
        if(length <= 1 || themes == null) {
            visibleThemes = sortThemes(themes);
            nVisible = 0;
        } else {
            visibleThemes = new ArrayList<JSONObject>();
            int nCount = themes.length();
            for (int n = 0; n < nCount; n++) {
                try {
                    JSONObject jsonObject = themes.getJSONObject(n);
                    String strTitle = jsonObject.getString("title");
                    String tags = jsonObject.getString("tags");
                    // The date is matched in its displayed form, the same text the row shows.
                    String strOccasionTime = DateFormatter.formatDate(jsonObject.getString("date"));
                    // The checks run as title, then tags, then date, and stop at the first match,
                    // so each theme is added at most once.
                    if (SearchHighlighter.matches(strTitle, searchText)) {
                        visibleThemes.add(jsonObject);
                    } else {
                        if (SearchHighlighter.matches(tags, searchText)) {
                            visibleThemes.add(jsonObject);
                        } else {
                            if (SearchHighlighter.matches(strOccasionTime, searchText)) {
                                visibleThemes.add(jsonObject);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            nVisible = visibleThemes.size();
        }
        return nVisible;
    }
    /**
     * Splits dated themes into three lists, each sorted by date, and returns the list due within
     * the window, then undated themes in their original order, then later dates this year, then
     * dates already past, moved to next year. Each dated theme's "date" is rewritten to the year
     * it is placed in, which changes the objects inside the themes array.
     */
    private List<JSONObject>  sortThemes(final JSONArray themes) {
        List<JSONObject> displayList = new ArrayList<JSONObject>();
        final List<JSONObject> upcoming = new ArrayList<JSONObject>();
        final List<JSONObject> recentlyPassed = new ArrayList<JSONObject>();
        final List<JSONObject> nextYear = new ArrayList<JSONObject>();
        if(themes == null) return displayList;

        for(int n = 0; n < themes.length(); n++) {
            try {
                JSONObject theme = themes.getJSONObject(n);
                String strOccasionTime = theme.getString("date");
                // "1970-01-01" is the value this code treats as a theme with no occasion date.
                if(strOccasionTime.compareTo("1970-01-01") != 0) {
                    try {
                        Date occasion = dateFormat.parse(strOccasionTime);
                        Calendar today = Calendar.getInstance();
                        Calendar occasionTime = Calendar.getInstance();
                        occasionTime.setTime(occasion);
                        int nEnd;
                        if(theme.has("dur")) {
                            // If event is longer then one day add the number of days to the day
                            nEnd = theme.getInt("dur");
                        }
                        else {
                            nEnd = 1;
                        }
                        int n2 = occasionTime.get(Calendar.DAY_OF_YEAR);
                        int n1 = today.get(Calendar.DAY_OF_YEAR);
                        int nDaysPassedSince;
                        // deal with an event early in January while today is late in the year
                        if(n2 < 10 && n1 > 256) {
                            nDaysPassedSince = occasionTime.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) +
                                    today.getActualMaximum(Calendar.DAY_OF_YEAR);
                        }
                        else {
                            nDaysPassedSince = occasionTime.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
                        }
                        // Example: today is day 100, the occasion is day 105 and "dur" is 2. The
                        // result is 5 - 1 + 2 = 6. A missing "dur" counts as one day, so an
                        // occasion on today's day gives 0 and stays upcoming.
                        nDaysPassedSince = nDaysPassedSince - 1 + nEnd;
                        // Example: today is day 100 and the occasion was day 95 with no "dur",
                        // giving -5 - 1 + 1 = -5, so it moves to next year.
                        if(nDaysPassedSince < 0) {
                            // move the occasion to next year
                            Calendar nextYearOccasion = Calendar.getInstance();
                            nextYearOccasion.set(Calendar.YEAR, today.get(Calendar.YEAR) + 1);
                            nextYearOccasion.set(Calendar.MONTH, occasionTime.get(Calendar.MONTH));
                            nextYearOccasion.set(Calendar.DAY_OF_MONTH, occasionTime.get(Calendar.DAY_OF_MONTH));
                            theme.put("date", dateFormat.format(nextYearOccasion.getTime()));
                            // consider following days to the next year
                            nextYear.add(theme);
                        }
                        else {
                            // advance 10 days
                            nEnd += 10;
                            if(nDaysPassedSince <= nEnd) {
                                // upcoming occasions, starting from now till 10 days, dated in
                                // the year they come so that they sort by the days until them
                                Calendar coming = Calendar.getInstance();
                                // In the year-wrap case the occasion falls in early January, so it
                                // is dated next year.
                                coming.set(Calendar.YEAR, today.get(Calendar.YEAR) + (n2 < 10 && n1 > 256 ? 1 : 0));
                                coming.set(Calendar.MONTH, occasionTime.get(Calendar.MONTH));
                                coming.set(Calendar.DAY_OF_MONTH, occasionTime.get(Calendar.DAY_OF_MONTH));
                                theme.put("date", dateFormat.format(coming.getTime()));
                                upcoming.add(theme);
                            }
                            else {
                                // move the occasion to this year
                                Calendar rest = Calendar.getInstance();
                                rest.set(Calendar.YEAR, today.get(Calendar.YEAR));
                                rest.set(Calendar.MONTH, occasionTime.get(Calendar.MONTH));
                                rest.set(Calendar.DAY_OF_MONTH, occasionTime.get(Calendar.DAY_OF_MONTH));
                                theme.put("date", dateFormat.format(rest.getTime()));
                                // following days
                                recentlyPassed.add(theme);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Themes without an occasion date keep their order and follow the upcoming ones
                    displayList.add(theme);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each list is sorted after the dates were rewritten, so the order follows the dates as
        // shown.
        Collections.sort(upcoming, dateComparator);
        Collections.sort(recentlyPassed, dateComparator);
        Collections.sort(nextYear, dateComparator);

        upcoming.addAll(displayList);
        upcoming.addAll(recentlyPassed);
        upcoming.addAll(nextYear);
        return upcoming;
    }
    /**
     * Compares by the "date" values in minutes. A value that is missing or does not parse leaves
     * its calendar at the current time, so that theme sorts as if dated now.
     */
    private Comparator<? super JSONObject> dateComparator = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject jsonObject1, JSONObject jsonObject2) {
            Calendar theme1ShowDate = Calendar.getInstance();
            Calendar theme2ShowDate = Calendar.getInstance();
            try {
                String strOccasionTime = jsonObject1.getString("date");
                try {
                    theme1ShowDate.setTime(dateFormat.parse(strOccasionTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String strOccasionTime = jsonObject2.getString("date");
                try {
                    theme2ShowDate.setTime(dateFormat.parse(strOccasionTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dividing by 60000 works in minutes, so the difference between dates a few years
            // apart fits in an int without overflow when cast.
            return (int) ((theme1ShowDate.getTimeInMillis()/60000  - theme2ShowDate.getTimeInMillis()/60000));
        }
    };

    /**
     * The empty public constructor lets the framework recreate the fragment.
     */
    public ThemeListFragment() {}

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * themeLoader is created in onCreateView, so this needs the view to exist. Rows drawn after
     * this call fetch icons that are not in the assets from the new URL.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        themeLoader.refresh(serverUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // The time taken by the setup below is only logged.
        long beforetime = calendar.getTimeInMillis();
        Log.v("ThemeListFragment", "onThemeUrlReceived  0");

        context = getActivity().getApplicationContext();
        View contentHost = inflater.inflate(R.layout.theme_list_layout, container, false);
        imageLoader = ImageLoader.getInstance();
        GridView gridView = (GridView)contentHost.findViewById(R.id.gridPlayList);
        assetManager = context.getAssets();
        try {
            // Checked in getView to decide between a bundled icon and a server icon.
            iconFiles = Arrays.asList(assetManager.list("ThmIcons"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The font is loaded once here and applied to each row's title.
        typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/cursive 1.otf");

        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intnt = new Intent(getActivity(), CardsGalleryActivity.class);
                try {
                    // The position indexes visibleThemes, the same list the adapter draws, so the
                    // theme opened is the one shown.
                    JSONObject theme = visibleThemes.get(i);
                    String id = theme.getString("category");
                    String title = theme.getString("title");
                    intnt.putExtra("extra_card_theme_id", id);
                    intnt.putExtra("extra_card_theme_title", title);
                    startActivity(intnt);
                    // A keyword upload is started on every tap, after the gallery activity is
                    // started.
                    KeywordsUploader uploader = new KeywordsUploader(context);
                    uploader.uploadKeywords(getString(R.string.HintServerUrl));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        themeLoader = new ThemeLoader(context);
        // themes is null on first creation, so this gives an empty list until the loader reports;
        // if the view is created again, themes already loaded are sorted again.
        visibleThemes = sortThemes(themes);
        adapter = new ThemeAdapter(getActivity());
        try {
            gridView.setAdapter(adapter);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        calendar = Calendar.getInstance();
        long aftertime = calendar.getTimeInMillis();
        Log.v("ThemeListFragment", "onThemeUrlReceived 2  " + (aftertime-beforetime));

        themeLoader.setListener(new ThemesListener() {
            @Override
            public void onThemesLoaded() {
                // This replaces visibleThemes with the sorted list, filtered by any search, and
                // then redraws.
                themes = themeLoader.getThemes();
                applyFilter();
                adapter.notifyDataSetChanged();
            }
        });
        // init runs after the listener is set, so the load result reaches onThemesLoaded.
        themeLoader.init();
        return contentHost;
    }

    /**
     * One row view: it inflates its layout into itself, shows the progress drawable until an icon
     * replaces it, and sets the title font.
     */
    private class ThemeItemView extends LinearLayout {
        TextView fileNameView = null;
        TextView occasionTimeView = null;
        TextView tagsView = null;
        ImageView clipartView;

        public ThemeItemView(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Layout inflation
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.theme_list_item, this);

            fileNameView = (TextView)findViewById(R.id.txtFileName);

            occasionTimeView = (TextView)findViewById(R.id.txtOccasionTime);
            tagsView = (TextView)findViewById(R.id.txtTags);

            clipartView = (ImageView)findViewById(R.id.imgThemeItemClipart);
            clipartView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            clipartView.setImageResource(R.drawable.progress);
            fileNameView.setTypeface(typeface);
        }
    }

    /**
     * Builds a new row view on every getView call without reusing convertView. getItem and
     * getItemId always return 0; the click handler reads visibleThemes directly instead.
     */
    private class ThemeAdapter extends BaseAdapter {
        private Context context;

        ThemeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return visibleThemes == null ? 0 : visibleThemes.size();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThemeItemView itemView = new ThemeItemView(context, null);
            try {
                JSONObject themeItem = visibleThemes.get(position);
                String title = themeItem.getString("title");
                SearchHighlighter.highlight(itemView.fileNameView, title, searchText);
                String clipartKey = themeItem.getString("imgkey");
                // A bundled PNG is used first; otherwise the icon is loaded from the server when a
                // URL is set, and if neither applies the progress drawable stays.
                if(iconFiles.contains(clipartKey+".png")) {
                    try {
                        InputStream ims = assetManager.open("ThmIcons/" + clipartKey + ".png");
                        Drawable d = Drawable.createFromStream(ims, null);
                        itemView.clipartView.setImageDrawable(d);
                        // The stream is closed only after the drawable has been built from it.
                        ims.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    if(serverUrl.length()>0) {
                        String strUrl = serverUrl + "GET_ICON&imgid=" + clipartKey;
                        imageLoader.displayImage(strUrl, itemView.clipartView);
                    }
                }
                String occasionTime = themeItem.getString("date");
                // Undated themes skip this branch, so their date view keeps the visibility set in
                // the row layout.
                if(occasionTime.compareTo("1970-01-01") != 0) {
                    itemView.occasionTimeView.setVisibility(View.VISIBLE);
                    SearchHighlighter.highlight(itemView.occasionTimeView ,DateFormatter.formatDate(occasionTime), searchText);
                }
                String tags = themeItem.getString("tags");
                // Tags are shown only while a search longer than one character is active and the
                // tags match it.
                if(searchText.length() <= 1 || !SearchHighlighter.matches(tags, searchText)) {
                    itemView.tagsView.setVisibility(View.GONE);
                }
                else {
                    itemView.tagsView.setVisibility(View.VISIBLE);
                    SearchHighlighter.highlight(itemView.tagsView ,tags, searchText);
                }
            }
            catch(JSONException ex) {
                ex.printStackTrace();
            }

            return itemView;
        }
    }

    /**
     * searchText is set before applyFilter reads it; the return value follows applyFilter, so it
     * is 0 for text of one character or less.
     */
    public int filterThemes(String themeSearchKeyword) {

        searchText = themeSearchKeyword;
        int nCount = applyFilter();
        adapter.notifyDataSetChanged();
        return nCount;
    }
}
