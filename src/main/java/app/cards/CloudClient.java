/*
 * Wraps the app's Firebase database and storage handles plus a few HTTP calls, tagging what it
 * writes with device details read once in the constructor: the network country code, the app
 * version code and the Android ID. An instance built while a user email is stored also starts an
 * asynchronous admin-level lookup and writes a usage record under UData. The other methods write
 * FCM tokens and public card orders, read a routed server entry, or fetch a saved-card list
 * through Volley. The admin lookup fills adminLevel only when it completes, so getAdminLevel
 * returns -1 until then and stays -1 if no level is stored.
 */
package app.cards;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.callback.ResultCallback;
import app.common.util.dates.MonthLabels;
import app.common.util.routing.RouterIndexer;

import cardgallery.app.PrefsHelper;
import cardgallery.app.TheApp;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudClient {

    private static String projectId = "your-firebase-project";
    private static String firebaseUrl = "https://" + projectId + ".firebaseio.com/";

    private final String androidId;
    private int appVersion;
    private String countryCode = "";
    private DatabaseReference database = null;
    private FirebaseStorage storage = null;
    /**
     * -1 means no level has been read; set from the level field of the Admins record.
     */
    private int adminLevel = -1;
    private final String functionsUrl;

    public CloudClient(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // postFcmToken later replaces an empty country code with "-", and because this is a field
        // that replacement also applies to later postPublicCards calls.
        countryCode +=  telephonyManager.getNetworkCountryIso();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Stays 0 if the package lookup fails.
            appVersion = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        database = FirebaseDatabase.getInstance().getReferenceFromUrl(context.getString(R.string.DorlaRenFBUrl));
        storage = FirebaseStorage.getInstance(context.getString(R.string.DorlaRenFirestoreUrl));
        functionsUrl = context.getString(R.string.CloudFunctionsUrl);

        String userEmail = TheApp.getPrefsHelper().getString("pref_user_email","");
        if(!userEmail.isEmpty()) //Log user data
        {

            // Runs asynchronously; the usage record below is written without waiting for it.
            checkAdminLevel(userEmail);

            HashMap<String,Object> hmUserData =new HashMap();
            hmUserData.put("t",Calendar.getInstance().getTimeInMillis());
            hmUserData.put("v",appVersion);
            hmUserData.put("p",Build.VERSION.SDK_INT);
            // Each start overwrites t (current millis), v (version code) and p (SDK level) under
            // UData/<email>; updateChildren leaves other children of that node untouched.
            database.child("UData").child(userEmail).updateChildren(hmUserData);

        }
    }

    public void checkAdminLevel(String userName)
    {
        // A single read of Admins/<userName>; a missing node gives a null map and leaves
        // adminLevel unchanged. The cast to Long matches how the database returns whole numbers.
        database.child("Admins").child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object>hmAdminInfo = (HashMap<String, Object>) dataSnapshot.getValue();
                if (hmAdminInfo != null)
                {
                    if(hmAdminInfo.containsKey("level")) {
                        Long adminValue = (Long) (hmAdminInfo.get("level"));
                        adminLevel = adminValue.intValue();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the router node once. Only when its t value differs from the stored one does it save
     * the new t, derive a server index from the two numbers in i and give the supplied listener a
     * single read of that server's node; when t is unchanged the listener is never called.
     */
    public void listenRouter(ValueEventListener listener)
    {
        // SDK levels above 20 read the V35 nodes; 20 and below read the API19 variants.
        String kServerRouterNode = Build.VERSION.SDK_INT > 20 ? "MediaRouterV35" : "MediaRouterV35API19";
        String kServerNode = Build.VERSION.SDK_INT > 20 ? "MediaServersV35" : "MediaServersV35API19";

        database.child(kServerRouterNode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, String> hmRouterInfo = (HashMap<String, String>) (dataSnapshot.getValue());
                if (hmRouterInfo != null) {

                    String strServerTimestamp = hmRouterInfo.get("t");
                    String kPrefKey = "pref_router_timestamp";
                    String strLastTimestamp = TheApp.getPrefsHelper().getString(kPrefKey,"0");

                    // Timestamps are compared as strings, so any change counts, not only a newer
                    // value; the stored default "0" lets the first read through unless the
                    // server's t is also "0".
                    if(strLastTimestamp.compareTo(strServerTimestamp)!=0)
                    {
                        TheApp.getPrefsHelper().putString(kPrefKey,strServerTimestamp);
                        String strEntry = hmRouterInfo.get("i");
                        // i holds two integers joined by a dash, e.g. "3-7" gives 3 and 7 for
                        // pickIndex.
                        String[] arrEntry = strEntry.split("-");

                        RouterIndexer indexer = new RouterIndexer();
                        int serverIndex = indexer.pickIndex(Integer.parseInt(arrEntry[0]),Integer.parseInt(arrEntry[1]));
                        Log.v("MobCon","ServerRouterIndex " + serverIndex);

                        // For example, index 4 reads MediaServersV35/4 on SDK levels above 20.
                        database.child(kServerNode + "/"+serverIndex).addListenerForSingleValueEvent(listener);
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    public int getAdminLevel(){
        return adminLevel;
    }
    public DatabaseReference getDatabase(){
        return database;
    }
    public FirebaseStorage getStorage(){
        return storage;
    }
    public void fetchSavedCards(String userid, String savedType, ResultCallback callback) {
        // userid and savedType are appended as given, so they must already be safe to place in a
        // URL.
        String url = functionsUrl + "getSavedCardsList/?userid=" + userid+"&savetype="+savedType;
        com.android.volley.toolbox.JsonArrayRequest jsObjRequest = new com.android.volley.toolbox.JsonArrayRequest
                (0, url, null, new com.android.volley.Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // The array goes straight to the callback; on a network error the callback
                        // is never called.
                        callback.onResult(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        TheApp.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Signed-in users' tokens go under AccountWiseFCMT keyed by email, and all others under
     * FCMTokens keyed by Android ID. Empty locale or country values become "-" so every record
     * carries both fields, and the name is added only when one is stored.
     */
    public void postFcmToken(String newToken) {
        PrefsHelper prefs = TheApp.getPrefsHelper();
        String userEmail = prefs.getString("pref_user_email","");
        String name = prefs.getString("pref_user_name","");
        String countryCodeWithLocation = Locale.getDefault().toString();
        if(countryCodeWithLocation.isEmpty())
            countryCodeWithLocation += "-";

        if(countryCode.isEmpty())
            countryCode += "-";


        Map<String, Object> hmSubscription = new HashMap<>();
        Map<String, Object> hmGCMTokenPost = new HashMap<String, Object>();
        hmGCMTokenPost.put("t",Calendar.getInstance().getTimeInMillis());
        hmGCMTokenPost.put("o", newToken);
        hmGCMTokenPost.put("l", countryCodeWithLocation);
        hmGCMTokenPost.put("c", countryCode);
        hmGCMTokenPost.put("v", appVersion);
        if(!name.isEmpty())
            hmGCMTokenPost.put("n", name);

        if(userEmail!=null && !userEmail.isEmpty()) {
            hmSubscription.put(userEmail, hmGCMTokenPost);
            Log.v("MobCon", "hmGCMTokenPost");
            database.child("AccountWiseFCMT").updateChildren(hmSubscription);
        }
        else
        {
            hmSubscription.put(androidId, hmGCMTokenPost);
            database.child("FCMTokens").updateChildren(hmSubscription);
        }
    }

    /**
     * Orders are filed in a bucket per month, named by MonthLabels.MONTHS at the zero-based
     * Calendar month followed by the year's digits, so MONTHS is indexed 0 to 11.
     */
    public void postPublicCards(String strKeyword, JSONObject payLoad){

        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        String strAppVersion = MonthLabels.MONTHS[month] + year;

        try {
            // The caller's payload object gains l and c in place.
            payLoad.put("l", strKeyword);
            payLoad.put("c", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String m = payLoad.toString();
        // Gson turns the JSON text into plain maps and lists for setValue; numbers come back as
        // Double.
        HashMap<String,Object>orderMap =  gson.fromJson(m, HashMap.class);
        // push adds each order under a new generated key, so orders in the same month never
        // overwrite each other.
        database.child("PublicCards").child(strAppVersion).push().setValue(orderMap);
    }

}
