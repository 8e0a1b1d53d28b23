/*
 * Parses background or clipart thumbnail catalogs from JSON into a category list, card titles, and
 * per-card lists for each orientation or image ids. loadBackgrounds and loadCliparts first parse
 * the copy saved in SharedPreferences, then start a FetchTask with the stored timestamp. Its
 * result is parsed on the main thread by whichever parser the background flag selects. The two
 * parsers share masterData, categories and cards, so the last parse of either kind decides those.
 * The listener is called unchecked and must be set before loading.
 */
package app.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailCatalog {

    /**
     * The SharedPreferences file is named by the AppIdentifier string resource.
     */
    private SharedPreferences preferences;
    private CatalogListener listener = null;
    private JSONArray categories = null;
    private JSONObject cards = null;
    private JSONObject portraitIndex = null;
    private JSONObject landscapeIndex = null;
    private JSONObject imageIds = null;
    private JSONObject masterData = null;
    /**
     * This flag is read when a fetch finishes, not when it starts, so overlapping loads are all
     * parsed as the kind of the latest call.
     */
    private boolean background = true;

    public ThumbnailCatalog(Context ctx) {
        preferences = ctx.getSharedPreferences(ctx.getString(R.string.AppIdentifier), Context.MODE_PRIVATE);
    }

    /**
     * Both "portrait" and "landscape" are required. If either is missing, the exception skips the
     * notification and saving, but fields assigned earlier in the method keep their new values.
     * Malformed text is caught the same way.
     */
    private void parseBackgroundData(String jsonText) {

        try {

            masterData = new JSONObject(jsonText);

            if (masterData.has("comcat")) {
                categories = masterData.getJSONArray("comcat");
            } else {
                // Unlike the clipart parser, a missing "comcat" here clears the categories to an
                // empty list.
                categories = new JSONArray();
            }

            // A missing "cards" keeps whatever card titles were loaded before.
            if (masterData.has("cards")) {
                cards = masterData.getJSONObject("cards");
            }

            portraitIndex = masterData.getJSONObject("portrait");
            landscapeIndex = masterData.getJSONObject("landscape");

            listener.onCatalogLoaded();

            //Add it to local data
            SharedPreferences.Editor pref = preferences.edit();
            // The full text is committed before the timestamp is read, so a text without
            // "timestamp" is still saved while the old timestamp remains.
            pref.putString("Key_backgroundThumbnailsMasterData", jsonText);
            pref.commit();
            pref.putString("Key_BackgroundThumbnailsListTimeStamp", masterData.getString("timestamp"));
            pref.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseClipartData(String jsonText) {

        try {
            masterData = new JSONObject(jsonText);

            // A missing "comcat" keeps the previous categories, or starts an empty list.
            if (masterData.has("comcat")) {
                categories = masterData.getJSONArray("comcat");
            } else if (categories == null) {
                categories = new JSONArray();
            }

            if (masterData.has("cards")) {
                cards = masterData.getJSONObject("cards");
            }

            imageIds = masterData.getJSONObject("imageids");

            listener.onCatalogLoaded();

            //Add it to local data
            SharedPreferences.Editor pref = preferences.edit();
            pref.putString("Key_ClipartThumbnailsMasterData", jsonText);
            pref.commit();
            pref.putString("Key_ClipartThumbnailsListTimeStamp", masterData.getString("timestamp"));
            pref.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Orientation 1 reads the portrait index, 2 the landscape index, and any other value returns
     * null. The result lists the card's own entries first, then each category's entries in
     * "comcat" order. For example, portrait {"c1":["a"],"k":["b","c"]} with comcat ["k"] and
     * cardId "c1" gives ["a","b","c"]. Background data must have been parsed first, since the
     * index is used unchecked.
     */
    public JSONArray getItems(int orientation, String cardId) {
        if (orientation == 1) {
            try {
                JSONArray items = new JSONArray();

                if (portraitIndex.has(cardId)) {
                    // copy so the cached index is not modified
                    JSONArray cardItems = portraitIndex.getJSONArray(cardId);
                    for (int j = 0; j < cardItems.length(); j++) {
                        items.put(cardItems.get(j));
                    }
                }

                for (int i = 0; i < categories.length(); i++) {
                    String cid = categories.getString(i);
                    // A category id that is absent from the index throws, and the whole call
                    // returns null.
                    JSONArray temp = portraitIndex.getJSONArray(cid);
                    for (int j = 0; j < temp.length(); j++) {
                        items.put(temp.getString(j));
                    }
                }
                return items;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (orientation == 2) {
                try {
                    JSONArray items = new JSONArray();

                    if (landscapeIndex.has(cardId)) {
                        // copy so the cached index is not modified
                        JSONArray cardItems = landscapeIndex.getJSONArray(cardId);
                        for (int j = 0; j < cardItems.length(); j++) {
                            items.put(cardItems.get(j));
                        }
                    }

                    for (int i = 0; i < categories.length(); i++) {
                        String cid = categories.getString(i);
                        JSONArray temp = landscapeIndex.getJSONArray(cid);
                        for (int j = 0; j < temp.length(); j++) {
                            items.put(temp.getString(j));
                        }
                    }
                    return items;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public JSONObject getCards() {
        return cards;
    }

    /**
     * Returns card ids sorted by their titles, not the titles themselves, or null when no cards
     * are loaded. For example, {"x":"Beta","y":"Alpha"} gives ["y","x"]. Entries whose title
     * cannot be read are dropped.
     */
    public String[] getCardTitles() {
        String[] result = null;
        if (cards != null) {

            ArrayList<JSONObject> jsonArrayList = new ArrayList<JSONObject>();

            Iterator<String> iter = cards.keys();
            while (iter.hasNext()) {
                try {
                    String Id = iter.next();
                    String title = cards.getString(Id);

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("id", Id);
                    jsonObj.put("title", title);
                    jsonArrayList.add(jsonObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Collections.sort(jsonArrayList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObjectA, JSONObject jsonObjectB) {
                    JSONObject a = jsonObjectA;
                    JSONObject b = jsonObjectB;
                    String valA = new String();
                    String valB = new String();
                    try {
                        valA = (String) a.get("title");
                        valB = (String) b.get("title");
                    } catch (JSONException e) {
                    }
                    // compareTo orders titles by UTF-16 code units, so uppercase letters sort
                    // before lowercase ones.
                    return valA.compareTo(valB);
                }
            });

            result = new String[jsonArrayList.size()];

            for (int i = 0; i < jsonArrayList.size(); i++) {
                JSONObject jObj = jsonArrayList.get(i);
                try {
                    result[i] = jObj.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns "" when no cards are loaded or the id is absent.
     */
    public String getCardTitle(String Id) {
        String result = "";
        if (cards != null) {
            try {
                result = cards.getString(Id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Merges the card's own image ids with every category's ids in "comcat" order, the same way
     * getItems does. A category missing from "imageids" makes it return null. Clipart data must be
     * parsed first.
     */
    public JSONArray getImageIds(String cardId) {
        JSONArray resultset = null;
        try {

            JSONArray temp = new JSONArray();
            if (imageIds.has(cardId)) {
                // copy so the cached index is not modified
                JSONArray cardImageIds = imageIds.getJSONArray(cardId);
                for (int j = 0; j < cardImageIds.length(); j++) {
                    temp.put(cardImageIds.get(j));
                }
            }

            for (int i = 0; i < categories.length(); i++) {
                String cid = categories.getString(i);
                JSONArray ids = imageIds.getJSONArray(cid);
                for (int j = 0; j < ids.length(); j++) {
                    temp.put(ids.getString(j));
                }
            }
            resultset = temp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultset;
    }

    /**
     * Looks only at the card's own list and ignores categories. It returns "" when the id is
     * absent or its list is empty.
     */
    public String getFirstImageId(String cardId) {
        String imgId = "";
        try {
            JSONArray ids = imageIds.getJSONArray(cardId);
            imgId = ids.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgId;
    }

    /**
     * With a saved copy, the listener fires twice before the fetch: once inside
     * parseBackgroundData and once here. The fetch URL adds "&timestamp=" plus the stored value,
     * or "0" if none is stored.
     */
    public void loadBackgrounds(String url) {
        String backgroundThumbnailsMasterData = preferences.getString("Key_backgroundThumbnailsMasterData", "");
        if (backgroundThumbnailsMasterData.length() > 0) {
            parseBackgroundData(backgroundThumbnailsMasterData);
            listener.onCatalogLoaded();
        }

        // The flag is set before execute so that onPostExecute picks the background parser.
        background = true;
        new FetchTask().execute(url + "&timestamp="
                + preferences.getString("Key_BackgroundThumbnailsListTimeStamp", "0"));
    }

    public void loadCliparts(String url) {
        String backgroundThumbnailsMasterData = preferences.getString("Key_ClipartThumbnailsMasterData", "");
        if (backgroundThumbnailsMasterData.length() > 0) {
            parseClipartData(backgroundThumbnailsMasterData);
            listener.onCatalogLoaded();
        }

        // Setting this to false routes the next fetch result to the clipart parser.
        background = false;
        new FetchTask().execute(url + "&timestamp="
                + preferences.getString("Key_ClipartThumbnailsListTimeStamp", "0"));
    }

    public void setListener(CatalogListener listener) {
        this.listener = listener;
    }

    //AsyncTask to fetch data from server
    class FetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread, and its return value is passed to onPostExecute on the
            // main thread.
            return UrlFetcher.fetchText(params[0]);
        }

        @Override
        protected void onPostExecute(String responseText) {
            // Reads the outer flag at completion time to choose which parser handles the response.
            if (background) {
                parseBackgroundData(responseText);
            } else {
                parseClipartData(responseText);
            }
        }
    }
}
