/*
 * Counts search keywords and the items picked for them, storing each count map as JSON text in the
 * app's shared preferences under pref_keyword_sroew_ plus a context name. Callers merge counts
 * with countKeyword, storeKeywords, storeThemeKeywords and recordKeywords. uploadKeywords bundles
 * all eight contexts into one POST, sends it only when they hold at least ten top-level entries in
 * total, and resets every context once the server responds. A failed upload only logs, so the
 * counts keep accumulating until a later call succeeds.
 */
package app.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import cardgallery.app.TheApp;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordsUploader {
    private final String countryCode;
    private SharedPreferences prefs;
    /**
     * Stays 0 if the package lookup fails, which changes the upload URL to v0.json.
     */
    private int versionCode;

    public KeywordsUploader(Context context) {

        prefs = context.getSharedPreferences(context.getString(R.string.AppIdentifier), Context.MODE_PRIVATE);

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        countryCode = telephonyManager.getNetworkCountryIso();
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Folds typing prefixes into one count. Keywords under three characters are dropped, as is any
     * keyword that is a strict prefix of a key already counted; otherwise the key exactly one
     * character shorter is removed and the keyword's count rises by one or starts at 1. Example:
     * with {"bir":1}, "birt" removes "bir" and gives {"birt":1}, and a later "bir" is ignored; a
     * jump from "bir" straight to "birth" keeps both keys.
     */
    public static void countKeyword(JSONObject jsonKeywords, String strKeyword)
    {
        if(strKeyword.length()<3) return;
        if(hasPrefixMatch(jsonKeywords,strKeyword)) return;

        String strModifiedKey = strKeyword.substring(0,strKeyword.length()-1);
        if(jsonKeywords.has(strModifiedKey))
        {
            jsonKeywords.remove(strModifiedKey);
        }

        if(jsonKeywords.has(strKeyword))
        {
            try {
                int existingCount = jsonKeywords.getInt(strKeyword);
                jsonKeywords.put(strKeyword,++existingCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else
        {
            try {
                jsonKeywords.put(strKeyword,1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * True when some stored key is strictly longer than keyword and starts with it; an equal key
     * doesn't count, so a repeated keyword can still be incremented.
     */
    private static boolean hasPrefixMatch(JSONObject jsonKeywords, String keyword)
    {
        boolean hasOne = false;
        Iterator<String> iter = jsonKeywords.keys();

        while (iter.hasNext()) {
            String key = iter.next();

            if(keyword.length() < key.length() )
                if(key.substring(0,keyword.length()).compareTo(keyword)==0)
                    hasOne = true;
        }
        return hasOne;
    }
    /**
     * Adds the context's stored object to hmSearchs under the context name and returns its number
     * of top-level entries. An empty or unparsable string adds nothing and counts 0, and the "{}"
     * left by a reset is added as an empty object that also counts 0.
     */
    private int loadStoredKeywords(JSONObject hmSearchs, String context){
        int entryCount = 0;
        String strKeys = prefs.getString("pref_keyword_sroew_"+context,"");
        if(strKeys.length()>0)
        {
            try {
                JSONObject jsonKeys = new JSONObject(strKeys);
                hmSearchs.put(context,jsonKeys);
                entryCount = jsonKeys.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return entryCount;
    }
    /**
     * Writes "{}" to the same eight contexts that uploadKeywords reads; commit writes
     * synchronously.
     */
    protected void resetStoredKeywords(){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("pref_keyword_sroew_bck","{}");
        edit.putString("pref_keyword_sroew_clp","{}");
        edit.putString("pref_keyword_sroew_thm","{}");
        edit.putString("pref_keyword_sroew_crd","{}");
        edit.putString("pref_keyword_sroew_msg","{}");
        edit.putString("pref_keyword_sroew_bckid","{}");
        edit.putString("pref_keyword_sroew_clpid","{}");
        edit.putString("pref_keyword_sroew_crdid","{}");
        edit.commit();
    }
    /**
     * Adds one use of a background, of each clipart and of a card under the keyword, in three maps
     * shaped keyword → id → count. Example: keyword "cake" with background "b7" recorded twice
     * gives {"cake":{"b7":2}} in bckid. A null strBack or strCardInfo skips that map, null clipart
     * ids are skipped, and arrCliparts itself must not be null. All changes share one editor and
     * are saved by the single commit at the end.
     */
    public void recordKeywords(String strKeyword, String strBack, List<String> arrCliparts, String strCardInfo)
    {
        SharedPreferences.Editor edit = prefs.edit();
        if(strBack!=null) {
            String strKeywords = prefs.getString("pref_keyword_sroew_bckid", "{}");
            JSONObject jsonKeywords = null;
            try {
                jsonKeywords = new JSONObject(strKeywords);
                if(jsonKeywords.has(strKeyword)) {
                    JSONObject jsonEntry = jsonKeywords.getJSONObject(strKeyword);
                    if(jsonEntry.has(strBack)) {
                        int currentCount = jsonEntry.getInt(strBack);
                        jsonEntry.put(strBack, currentCount + 1);
                    }
                    else
                    {
                        jsonEntry.put(strBack, 1);
                    }
                }
                else
                {
                    JSONObject jsonNewEntry = new JSONObject().put(strBack, 1);
                    jsonKeywords.put(strKeyword,jsonNewEntry);
                }
                String strEntry = jsonKeywords.toString();
                // Staged on the shared editor; nothing is saved until the commit at the end.
                edit.putString("pref_keyword_sroew_bckid", strEntry);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        String strClipKeywords = prefs.getString("pref_keyword_sroew_clpid","{}");
        JSONObject jsonClipKeywords = null;
        try {
            jsonClipKeywords = new JSONObject(strClipKeywords);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonClipKeywords !=null)
        {
            // A clipart id that appears twice in the list is counted twice.
            for(int index = 0; index<arrCliparts.size();index++) {
                String cId = arrCliparts.get(index);
                if (cId != null) {
                    if (jsonClipKeywords.has(strKeyword))
                    {
                        try {
                            JSONObject jsonTemp = jsonClipKeywords.getJSONObject(strKeyword);
                            if (jsonTemp.has(cId)) {
                                int currentCount = jsonTemp.getInt(cId);
                                jsonTemp.put(cId, currentCount + 1);
                            } else {
                                jsonTemp.put(cId, 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try {
                            JSONObject temp = new JSONObject();
                            temp.put(cId,1);
                            jsonClipKeywords.put(strKeyword,temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Written even when the list is empty, in which case the stored value is unchanged.
            edit.putString("pref_keyword_sroew_clpid", jsonClipKeywords.toString());
        }

        if(strCardInfo!=null) {
            String strKeywords = prefs.getString("pref_keyword_sroew_crdid", "{}");
            JSONObject jsonKeywords = null;
            try {
                jsonKeywords = new JSONObject(strKeywords);
                if(jsonKeywords.has(strKeyword)) {
                    JSONObject jsonEntry = jsonKeywords.getJSONObject(strKeyword);
                    if(jsonEntry.has(strCardInfo)) {
                        int currentCount = jsonEntry.getInt(strCardInfo);
                        jsonEntry.put(strCardInfo, currentCount + 1);
                    }
                    else
                    {
                        jsonEntry.put(strCardInfo, 1);
                    }
                }
                else
                {
                    JSONObject jsonNewEntry = new JSONObject().put(strCardInfo, 1);
                    jsonKeywords.put(strKeyword,jsonNewEntry);
                }
                String strEntry = jsonKeywords.toString();
                edit.putString("pref_keyword_sroew_crdid", strEntry);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        edit.commit();
    }
    /**
     * Merges a keyword's counts into the context's map: a new keyword takes the given object
     * whole, and an existing one has each count added to its entry. Example: stored
     * {"cake":{"a":2}} plus {"a":1,"b":1} gives {"cake":{"a":3,"b":1}}. An empty object returns
     * before anything is read, and a value that isn't an integer aborts the merge with nothing
     * saved.
     */
    public void storeKeywords(String strContext, String strKeyword, JSONObject jsonKeywords)
    {
        if(jsonKeywords.length() == 0) return;

        String strKeywords = prefs.getString("pref_keyword_sroew_"+strContext,"{}");
        JSONObject jsonKeys = null;
        try {
            jsonKeys = new JSONObject(strKeywords);
            if(jsonKeys.has(strKeyword)) //Key exists merge
            {
                JSONObject jsonEntry = jsonKeys.getJSONObject(strKeyword);

                Iterator<String> keysIterator = jsonKeywords.keys();
                while (keysIterator.hasNext()) {
                    String sKey = keysIterator.next();
                    int iValue = jsonKeywords.getInt(sKey);
                    if(jsonEntry.has(sKey))
                    {
                        int iExisting = jsonEntry.getInt(sKey);
                        jsonEntry.put(sKey, iExisting + iValue);
                    }
                    else
                    {
                        jsonEntry.put(sKey, iValue);
                    }
                }

            }
            else
            {
                jsonKeys.put(strKeyword,jsonKeywords);
            }
            SharedPreferences.Editor newPrefs = prefs.edit();
            newPrefs.putString("pref_keyword_sroew_"+strContext, jsonKeys.toString());
            newPrefs.commit();
            Log.v("KeywordsUploader","pref_keyword_sroew_"+strContext + " : " + jsonKeys.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Flat counterpart of storeKeywords for thm: counts are added straight onto the top-level keys
     * with no keyword level, e.g. stored {"x":1} plus {"x":2,"y":1} gives {"x":3,"y":1}.
     */
    public void storeThemeKeywords(JSONObject jsonKeywords)
    {
        String strKeywords = prefs.getString("pref_keyword_sroew_thm","{}");
        JSONObject jsonKeys = null;
        try {
            jsonKeys = new JSONObject(strKeywords);
            Iterator<String> keysIterator = jsonKeywords.keys();
            while (keysIterator.hasNext()) {
                String sKey = keysIterator.next();
                int iValue = jsonKeywords.getInt(sKey);
                if(jsonKeys.has(sKey))
                {
                    int iExisting = jsonKeys.getInt(sKey);
                    jsonKeys.put(sKey,iExisting+iValue);
                }
                else
                {
                    jsonKeys.put(sKey,iValue);
                }

            }
            SharedPreferences.Editor newPrefs = prefs.edit();
            newPrefs.putString("pref_keyword_sroew_thm", jsonKeys.toString());
            newPrefs.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void uploadKeywords(String serviceUrl)
    {
        JSONObject jsonKeywords = new JSONObject();

        int iLoadCount = loadStoredKeywords(jsonKeywords,"msg");
        iLoadCount += loadStoredKeywords(jsonKeywords,"crd");
        iLoadCount += loadStoredKeywords(jsonKeywords,"clp");
        iLoadCount += loadStoredKeywords(jsonKeywords,"bck");
        iLoadCount += loadStoredKeywords(jsonKeywords,"thm");
        iLoadCount += loadStoredKeywords(jsonKeywords,"bckid");
        iLoadCount += loadStoredKeywords(jsonKeywords,"clpid");
        iLoadCount += loadStoredKeywords(jsonKeywords,"crdid");
        Log.v("KeywordsUploader",jsonKeywords.toString());

        // Fewer than ten entries across all contexts skips the upload and leaves the stored counts
        // as they are.
        if(iLoadCount<10) return;

        try {
            // t, l and c sit beside the eight context objects at the top level of the body.
            jsonKeywords.put("t", Calendar.getInstance().getTimeInMillis());
            jsonKeywords.put("l", Locale.getDefault().toString());
            jsonKeywords.put("c", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("KeywordsUploader",  "Posting keywords " + iLoadCount);
        // Method 1 is POST, sent to serviceUrl followed by v, the version code and .json, e.g.
        // code 12 gives serviceUrl + "v12.json".
        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest
                (1, serviceUrl+"v" + versionCode + ".json", jsonKeywords, new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a successful response resets the contexts, so the next upload
                        // starts counting from zero.
                        resetStoredKeywords();
                        Log.v("KeywordsUploader",  "Reseting" );
                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("KeywordsUploader","Error: " + error.getMessage());
                    }
                });

        TheApp.getInstance().addToRequestQueue(
                jsObjRequest);
    }
}
