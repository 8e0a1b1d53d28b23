/*
 * Holds a JSON array of themes taken from a bundled asset, a cached server response, or a Volley
 * request, and notifies ThemesListener as it changes. init reads the asset synchronously. refresh
 * uses the cached response first when there is one, then always requests fresh data and sends the
 * stored timestamp. The listener is called without a null check, so it must be set before init,
 * refresh or any response.
 */
package app.cards;

import android.content.Context;

import cardgallery.app.PrefsHelper;
import cardgallery.app.TheApp;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLoader {

    private ThemesListener listener = null;
    private JSONArray themes = null;
    private Context context = null;
    private PrefsHelper prefs;

    public ThemeLoader(Context context) { this.context = context;
        prefs = new PrefsHelper(context);
    }

    private void loadThemesFromAssets() {

        try
        {
            String json;
            InputStream is;
            is = context.getAssets().open("themes.js");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Decodes the bytes with the platform default charset.
            json = new String(buffer);

            try {
                JSONObject jsonObj = new JSONObject(json);
                // If the asset lacks "data" or fails to parse, themes keeps its previous value,
                // which is null at first.
                themes = jsonObj.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

    }

    private void fetchThemes(String url){

        com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject msgArray) {

                // A response without "data" is dropped: nothing is notified and nothing is cached.
                if( msgArray.has("data")) {

                    try {

                        themes = msgArray.getJSONArray("data");
                        // The listener is told before anything is cached. A response without
                        // "timestamp" is still saved as JSON, but the old timestamp stays.
                        listener.onThemesLoaded();
                        prefs.putString("pref_ThemeInfoJSON", msgArray.toString());
                        prefs.putString("pref_ThemeInfoTimeStamp",msgArray.getString("timestamp"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        });

        /* Add your Requests to the RequestQueue to execute */
        TheApp.getInstance().addToRequestQueue(jsonObjReq);
    }

    public void init() {
        loadThemesFromAssets();
        // The listener is notified even if the asset read failed, so getThemes may still return
        // null here.
        listener.onThemesLoaded();
    }

    public void refresh(String url) {

        String themeJSON = prefs.getString("pref_ThemeInfoJSON", "");

        // Tracing the URL: with url "X" and a stored timestamp "17", the request goes to
        // "XGET_THEMES&timestamp=17". With no stored timestamp, it uses "0".
        if ( themeJSON.length() == 0 ) {
            // fetch from server
            fetchThemes( url + "GET_THEMES" + "&timestamp="+  prefs.getString("pref_ThemeInfoTimeStamp", "0" ) );

        } else {

            try {
                JSONObject jsonObj = new JSONObject(themeJSON);
                themes = jsonObj.getJSONArray("data");
                listener.onThemesLoaded();

                // fetch again
                fetchThemes( url + "GET_THEMES" + "&timestamp="+  prefs.getString("pref_ThemeInfoTimeStamp", "0" ) );

            } catch (JSONException e) {
                // If the cached JSON is invalid, neither the notification nor the re-fetch
                // happens.
                e.printStackTrace();
            }

        }


    }

    public JSONArray getThemes() { return themes; }

    public void setListener(ThemesListener listener) { this.listener = listener; }
}
