/*
 * Wraps one private SharedPreferences file, named by the AppIdentifier string resource, with typed
 * getters that fall back to the caller's default. Each put opens a fresh editor and commits at
 * once, and commit is synchronous, so every put blocks until that single value is written.
 */
package cardgallery.app;

import android.content.Context;
import android.content.SharedPreferences;

import mbc.tools.finance.greetingcardsgallery.R;

public class PrefsHelper {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefsHelper(Context context){
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.AppIdentifier), Context.MODE_PRIVATE);
    }

    public Boolean getBoolean(String key, Boolean defaultValue){
        return prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue){
        return prefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, Boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public void putString(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
