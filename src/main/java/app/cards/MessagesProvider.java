/*
 * Supplies message arrays by name from a JSON object whose data member holds them, taken either
 * from a bundled messages.js asset or from a server with a copy cached in preferences.
 * loadMessages serves the cached copy first, then fetches on an AsyncTask with the stored
 * timestamp appended. The fetched text is parsed back on the main thread, cached, and reported
 * through the listener. setListener must be called before any load, and getMessageArray needs data
 * to be set already.
 */
package app.cards;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import cardgallery.app.PrefsHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesProvider {
    private MessagesListener listener = null;
    private Context context;
    private JSONObject data = null;
    private PrefsHelper prefs;
    public MessagesProvider(Context context) {
        this.context = context;
        prefs = new PrefsHelper(context);
    }
    /**
     * Returns the whole asset as text in the default charset, or an empty string if it can't be
     * read.
     */
    private String readMessagesAsset() {
        String json = "";
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open("messages.js");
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
     * Null or blank input, which fetchText returns on failure, is ignored so the cached copy
     * stays. The body is cached only after data parses and onSuccess returns; a missing top-level
     * timestamp then throws, so onError fires even though data was set and the body cached.
     */
    private void parseMessages(String strJsonData)
    {
        if(strJsonData == null) return;
        if(strJsonData.trim().isEmpty()) return;

        Log.v("MessagesProvider","strJsonData " + strJsonData);

        try {

            JSONObject hmMessages = new JSONObject(strJsonData);
            data = hmMessages.getJSONObject("data");
            listener.onSuccess();
            prefs.putString("pref_MessageInfoJSON", strJsonData);

            String strTimestamp = hmMessages.getString("timestamp");
            prefs.putString("pref_MessageInfoTimestamp", strTimestamp);
        }
        catch (Exception e)
        {
            listener.onError();
            e.printStackTrace();
        }
    }
    /**
     * doInBackground runs off the main thread; onPostExecute runs back on it before parsing.
     */
    class MessageFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            String result = UrlFetcher.fetchText(urls[0]);
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            parseMessages(result);
        }
    }
    public void loadMessages(String urlMessages)
    {
        // On first run this is empty, so the parse fails and is only logged, and no callback fires
        // until the fetch finishes.
        String strJsonData = prefs.getString("pref_MessageInfoJSON", "");
        try {
            JSONObject hmMessages = new JSONObject(strJsonData);
            data = hmMessages.getJSONObject("data");
            listener.onSuccess();

        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageFetchTask task = new MessageFetchTask();
        // urlMessages must already have a query part; with no stored timestamp this appends
        // "&timestamp=0".
        task.execute(urlMessages+"&timestamp="+prefs.getString("pref_MessageInfoTimestamp", "0"));
    }
    /**
     * The timestamp is read from inside data here, not from the top level as in parseMessages, and
     * the asset text is not cached.
     */
    public void loadLocalMessages(String orientationType)
    {
        String strJsonData = readMessagesAsset();

        if(strJsonData.length() > 0)
        {
            JSONObject jsonMessages = null;
            try {
                jsonMessages = new JSONObject(strJsonData);
                data = jsonMessages.getJSONObject("data");
                listener.onSuccess();

                if(data.has("timestamp"))
                {
                    String strTimestamp = data.getString("timestamp");
                    prefs.putString("pref_MessageInfoTimestamp", strTimestamp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Returns null after logging when data has no such key or the value isn't an array.
     */
    public JSONArray getMessageArray(String key)
    {
        JSONArray jsonArray = null;
        try {
            jsonArray = data.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    public void setListener(MessagesListener listener) {
        this.listener = listener;
    }

}
