/*
 * Loads a card catalogue as a JSONObject and keeps the latest one in cardJson, either from a
 * bundled asset or from a copy cached in preferences followed by a network request. The listener
 * must be set with setListener before parseAndNotify or fetchCards runs, because both invoke it
 * directly. After each notification the listener reads the result through getCardJson. Preference
 * keys are built by appending orientation and category, so each pair has its own cached JSON and
 * its own timestamp.
 */
package app.cards;

import android.content.Context;
import android.content.res.AssetManager;

import cardgallery.app.PrefsHelper;
import cardgallery.app.TheApp;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CardLoader {
    private Context context = null;
    private PrefsHelper prefs = null;
    private CardLoadListener listener = null;
    /**
     * Starts as an empty object, so reads before any load see no keys; it is replaced only after a
     * successful parse or a network response.
     */
    private JSONObject cardJson = new JSONObject();
    /**
     * Saved by fetchCards so the later response callback files its data under the pair of the most
     * recent request, even if an earlier request's response arrives after it.
     */
    private String orientation;
    private String category;

    public CardLoader(Context context) {

        this.context = context;
        prefs = new PrefsHelper(context);
    }

    /**
     * Returns the whole text of DefaultCards/cards_<orientation>_<category>.js, decoded with the
     * default charset, or an empty string if the asset can't be opened or read; for example "p"
     * and "xmas" open DefaultCards/cards_p_xmas.js.
     */
    private String readAsset(String strOrientation, String strCategory) {
        String json = "";
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open("DefaultCards/cards_"+strOrientation+"_"+strCategory+".js");
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            json = new String(buffer);

        } catch (IOException ex) {
            ex.printStackTrace();

        }
        return json;
    }

    /**
     * The timestamp is filed under these arguments. The listener is notified before it is saved.
     */
    public void parseAndNotify(String strOrientation, String strCategory) {
        String jsonStr = readAsset(strOrientation, strCategory);

        // An empty result stands for a missing asset, so the orientation's "default" category is
        // tried; if that is missing too, the parse below throws and is only logged.
        if(jsonStr.length() == 0)
            jsonStr = readAsset(strOrientation, "default");

        try {
            // If parsing fails, the listener is not called and cardJson keeps its previous value.
            cardJson = new JSONObject(jsonStr);
            listener.onCardsLoaded();

            if(cardJson.has("timestamp"))
            {
                String strTimestamp = cardJson.getString("timestamp");
                // fetchCards later reads this same key for its timestamp parameter, e.g.
                // pref_CardInfoTimestamppxmas for "p" and "xmas".
                prefs.putString("pref_CardInfoTimestamp" + strOrientation + strCategory, strTimestamp);
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public JSONObject getCardJson() {
        return cardJson;
    }

    public void fetchCards(String baseUrl, String orientation, String category) {

        this.orientation = orientation;
        this.category = category;
        // Holds the JSON text of the last successful response for the same pair; it is empty on
        // first run.
        String localJson = prefs.getString("pref_CardInfoMasterData"+orientation+category, "");

        if(localJson.length() > 0)
        {
            try {
                // A cached value that fails to parse produces no notification here, so only the
                // network response can notify.
                cardJson = new JSONObject(localJson);
                listener.onCardsLoaded();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // With no cache the listener still fires and reads whatever cardJson holds: the empty
            // object or an earlier load.
            listener.onCardsLoaded();
        }

        // baseUrl must already carry a query part, because everything here is appended with "&".
        // For example, "p", "xmas" and no stored timestamp give
        // "&orientation=p&category=xmas&timestamp=0".
        String url = baseUrl+"&orientation="+orientation+"&category="+category+"&timestamp="+prefs.getString("pref_CardInfoTimestamp" + orientation + category, "0");

        // Method 0 is a GET, and the request has no body.
        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest
                (0, url, null, new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole response is cached; if it has no timestamp the cache is still
                        // written, the old timestamp stays and the listener is still notified.
                        cardJson = response;
                        prefs.putString("pref_CardInfoMasterData"+ CardLoader.this.orientation + CardLoader.this.category, cardJson.toString());
                        try {
                            String timestamp = cardJson.getString("timestamp");
                            prefs.putString("pref_CardInfoTimestamp" + CardLoader.this.orientation + CardLoader.this.category, timestamp);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        listener.onCardsLoaded();
                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        TheApp.getInstance().addToRequestQueue(jsObjRequest);
    }

    public void setListener(CardLoadListener listener) {
        this.listener = listener;
    }

}
