/*
 * Prepares card orders for a theme key and posts each background to the cloud at most once per
 * key. The constructor wires two callbacks: when the session reports ready, the loader fetches the
 * card list for orientation "l" (mode 2) or "p" and the key; each loader notification then
 * rebuilds the data map, the id list and the set of background ids they reference. Callers build
 * an order with buildPayload and pass it to sendCard, which posts only when the background is
 * absent both from that set and from the persisted record of backgrounds already sent for this
 * key.
 */
package app.cards;

import android.content.Context;

import cardgallery.app.PrefsHelper;
import cardgallery.app.TheApp;

import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManager {

    CardDataManager session;
    CardLoader cardLoader;
    EditCallback cardCache = null;
    int appVersion = 0;
    /**
     * Background ids found in the loaded cards, each mapped to 1; null until the first load
     * notification.
     */
    JSONObject sentIds = null;
    /**
     * Persisted map from theme key to an object of sent background ids, each mapped to 1.
     */
    JSONObject sentCards = null;
    PrefsHelper prefs = null;
    JSONArray cardIds = null;
    JSONObject cardData = null;
    String cardKey;
    int mode;
    /**
     * Last background id posted by sendCard.
     */
    String pendingCardId;

    private String userEmail;

    public CardManager(Context context, String cardKey, int mode) {

        cardLoader = new CardLoader(context);

        session = CardDataManager.getInstance(context);
        this.cardKey = cardKey;
        this.mode = mode;

        // Runs on every loader notification, including the one fired with no cached data; a
        // missing data or ids key stops the update at that point, so sentIds keeps its earlier
        // value.
        cardLoader.setListener(new CardLoadListener() {
            @Override
            public void onCardsLoaded() {
                JSONObject jsonObject = cardLoader.getCardJson();
                try {
                    cardData = jsonObject.getJSONObject("data");
                    cardIds = jsonObject.getJSONArray("ids");
                    sentIds = collectSentIds();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        session.setListener(new OnCardsReadyListener() {
            @Override
            public void onReady() {

                // mode 2 gives "l"; any other value, e.g. 1, gives "p".
                String assetType = CardManager.this.mode == 2 ? "l" : "p";
                String assetURL8 = session.getAssetName(8);
                cardLoader.fetchCards(assetURL8, assetType, CardManager.this.cardKey);
            }
        });
        // Called after setListener so the ready callback above is registered before loading
        // starts.
        session.load();
        appVersion = DisplayUtils.getVersionCode(context);

        userEmail = TheApp.getPrefsHelper().getString("pref_user_email","");

        prefs = new PrefsHelper(context);

        // Defaults to "{}" so a first run starts with no sent backgrounds; a value that fails to
        // parse leaves sentCards null.
        String jsonCardsStr = prefs.getString("pref_sent_cards_background_ids","{}");

        try {
            sentCards = new JSONObject(jsonCardsStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Each id in cardIds looks up a string in cardData that is itself JSON text, and that card's
     * bckimageid becomes a key. A card that fails to resolve or parse is skipped alone, so the
     * rest still count; two cards naming the same bckimageid give one key.
     */
    private JSONObject collectSentIds()
    {
        JSONObject  hmIdCard = new JSONObject();

        if(cardIds==null || cardData ==null) return hmIdCard;

        for(int index = 0;index<cardIds.length();index++)
        {
            try {
                String cardId = cardIds.getString(index);
                String strCardInfo = cardData.getString(cardId);
                JSONObject json = new JSONObject(strCardInfo);
                String bckImageId = json.getString("bckimageid");
                hmIdCard.put(bckImageId,1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hmIdCard;
    }
    /**
     * Orientation 2 in the card info gives "l"; any other value, or a parse failure, leaves "p",
     * and a parse failure also leaves cardinfo as an empty object.
     */
    public JSONObject buildPayload(String strCardInfo, String strSearchKeyword, String searchKeySession)
    {
        JSONObject OrderToProcess = new JSONObject();
        JSONObject jsonCardInfo = new JSONObject();

        String strOrientation = "p";
        try {
            jsonCardInfo = new JSONObject(strCardInfo);
            if(2 == jsonCardInfo.getInt("Orientation"))
                strOrientation = "l";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            OrderToProcess.put("s",searchKeySession);
            OrderToProcess.put("o",strOrientation);
            String strJsonCardInfo = jsonCardInfo.toString();
            StringEscapeUtils.escapeJava(strJsonCardInfo);
            OrderToProcess.put("cardinfo",jsonCardInfo);
            // The version code is sent as a string, e.g. 42 becomes "42".
            OrderToProcess.put("v",""+appVersion);
            OrderToProcess.put("category", strSearchKeyword);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return OrderToProcess;
    }
    /**
     * Does nothing until cards have loaded with at least one background id. pendingCardId is set
     * only when a post is made, and the posted background is then recorded as sent.
     */
    public void sendCard(JSONObject OrderToProcess, String backgroundId)
    {
        if(sentIds == null || sentIds.length() == 0) return;
        if(sentIds.has(backgroundId)) return;

        // Checks the persisted record for this key, which survives restarts, unlike sentIds.
        if(sentCards.has(cardKey))
        {
            try {
                JSONObject hmTemp = sentCards.getJSONObject(cardKey);
                if(hmTemp.has(backgroundId)) return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        pendingCardId = backgroundId;

        // The default locale string, e.g. en_US, is the keyword that postPublicCards stores under
        // l.
        String countryCodeWithLocation = Locale.getDefault().toString();

        CloudClient cloud = TheApp.getDataStore();
        cloud.postPublicCards(countryCodeWithLocation, OrderToProcess);

        // The posted background is recorded under the theme's key, so it is not posted again.
        try {
            if (!sentCards.has(cardKey)) sentCards.put(cardKey, new JSONObject());
            sentCards.getJSONObject(cardKey).put(pendingCardId, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole sent map is rewritten after each post so the record persists.
        prefs.putString("pref_sent_cards_background_ids", sentCards.toString());
    }

}
