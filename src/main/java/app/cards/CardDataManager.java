/*
 * Keeps one card-data JSON object as a process-wide singleton and returns string values from it by
 * numeric code. load looks in three places, in order: the in-memory object, then the JSON text
 * cached in preferences, then the data-store router listener. The remote path saves the result
 * back to preferences only when it has a "theme" entry. OnCardsReadyListener reports when the data
 * is ready, so setListener has to come before load. setCardData swaps the object directly and
 * skips all of this.
 */
package app.cards;

import android.content.Context;

import cardgallery.app.PrefsHelper;
import cardgallery.app.TheApp;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDataManager {
    private Context context = null;
    private OnCardsReadyListener listener = null;
    private JSONObject cardData = null;
    private PrefsHelper preferences;

    /**
     * Created once, so the Context given to the first getInstance call is kept for the life of the
     * process and later contexts are ignored.
     */
    private static CardDataManager instance;

    private CardDataManager(Context context) {
        this.context = context;
        preferences = new PrefsHelper(context);
    }

    public static synchronized CardDataManager getInstance(Context context)
    {
        // The method is synchronized so that two threads calling at once cannot each build their
        // own instance.
        if(instance == null) instance = new CardDataManager(context);
        return instance;
    }

    /**
     * setListener must be called first, because the paths that find data at once call
     * listener.onReady() without a null check. A remote answer is reported only while a listener
     * is set.
     */
    public void load() {
        // Once data is in memory, it is never reloaded from the cache or the remote store.
        if (cardData != null) {
            listener.onReady();
            return;
        }

        String cardDataStr = preferences.getString("pref_last_updated_card_id", "" );

        // Any cached text ends the method here, even when it fails to parse or lacks "theme". In
        // those cases no remote fetch starts and no callback fires. A failed parse leaves cardData
        // null.
        if(!cardDataStr.isEmpty()) {
            try {
                cardData = new JSONObject(cardDataStr);

                if(cardData.has("theme")) listener.onReady();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // get the last updated card data from firebase.
        TheApp.getDataStore().listenRouter(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The snapshot value is cast to a map and is null when the node is empty, and then
                // nothing happens.
                HashMap<String, Object> map = (HashMap<String, Object>)dataSnapshot.getValue();

                if(map != null)
                {
                    // cardData is assigned before the theme check, so a snapshot without "theme"
                    // still stays in memory and a later load reports it ready.
                    cardData = new JSONObject(map);

                    if(!cardData.has("theme")) return;

                    // The data is saved only with "theme" present, so the next load can take it
                    // from the cache instead of the network.
                    preferences.putString("pref_last_updated_card_id", cardData.toString() );
                    if (listener != null) listener.onReady();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * Builds one "key = value" block per entry, each followed by a blank line, in keys() order.
     * For example, {"msg":"hi"} gives "msg = hi\n\n". It returns "" when no data is loaded, and
     * skips any key whose value getString rejects.
     */
    public String describe() {

        if(cardData == null ) return "";

        Iterator<?> keys = cardData.keys();
        StringBuilder stringBuilder = new StringBuilder();

        while( keys.hasNext() ) {
            String key = (String)keys.next();
            String val = null;
            try {
                val = (key + " = " + cardData.getString(key) + "\n\n" );
                stringBuilder.append(val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Maps a code to one key: 1 to 6, 8, and 10 to 13 each read a fixed key. For example, 11
     * returns the "theme" value. Any other code, data that is not loaded, or a missing key returns
     * "".
     */
    public String getAssetName( int code ) {

        String asset_name = "";

        if(cardData == null ) return asset_name;

        switch ( code )
        {
            case 1:

                try {
                    return cardData.getString("clplist");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // After a failed lookup, break falls through to the final return of "".
            break;

            case 2:

                try {
                    return cardData.getString("clpthumb");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            break;

            case 3:

                try {
                    return cardData.getString("clpfull");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            break;

            case 4:

                try {
                    return cardData.getString("bcklist");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            break;

            case 5:

                try {
                    return cardData.getString("bckthumb");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            break;

            case 6:

                try {
                    return cardData.getString("bckfull");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            break;

            case 8:

                try {
                    return cardData.getString("cards");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            break;

            case 10:

                try {
                    return cardData.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 11:

                try {
                    return cardData.getString("theme");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 12:

                try {
                    return cardData.getString("faq");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 13:

                try {
                    return cardData.getString("policy");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            break;
        }

        return asset_name;
    }

    /**
     * A null listener is tolerated only on the remote path, because the immediate paths in load
     * call it unchecked.
     */
    public void setListener(OnCardsReadyListener listener) { this.listener = listener; }

    /**
     * With a non-null object, the next load reports ready at once. Passing null makes load read
     * the preferences cache again.
     */
    public void setCardData(JSONObject cardData) {
        this.cardData = cardData;
    }

}
