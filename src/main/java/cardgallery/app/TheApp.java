/*
 * Application subclass that builds the app's shared helpers in onCreate (preferences, cloud
 * client, texture shader cache, card data source), configures the global ImageLoader, and hands
 * them out through static getters. Those getters are meant for use after onCreate; until then
 * getInstance, getCardDataSource, getDataStore and getTextManager return null. Network requests go
 * through one lazily created Volley queue, each tagged with this class's simple name.
 * attachBaseContext installs MultiDex before onCreate runs.
 */
package cardgallery.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import app.customviews.ftextview.TextureShaderCache;

import app.cards.CloudClient;

import app.dorlaren.CardDataSource;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import org.json.JSONObject;

public class TheApp extends Application {

    public static final String TAG = TheApp.class.getSimpleName();

    private static PrefsHelper prefsHelper;
    private static CardDataSource cardDataSource;
    public static JSONObject appConfig;
    public static HashMap <String, JSONObject> jsonCache = new HashMap<>();
    /**
     * A singleton instance of the application class for easy access in other places
     */
    private static TheApp instance;
    private static Context baseContext;
    private static CloudClient dataStore;
    private static TextureShaderCache textManager;
    private static RequestQueue requestQueue;

    /**
     * Builds the helper lazily if it is missing, but that needs baseContext, which is set only in
     * onCreate.
     */
    public static synchronized PrefsHelper getPrefsHelper(){
        if (prefsHelper==null)
            prefsHelper =  new PrefsHelper(baseContext);

        return prefsHelper;
    }

    public static synchronized CardDataSource getCardDataSource(){
        return cardDataSource;
    }

    /**
     * An instance method, but the queue is static, so all callers share one queue.
     */
    private RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            // Turns off HTTP keep-alive for the whole process before the queue is built.
            System.setProperty("http.keepAlive", "false");
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public static synchronized TheApp getInstance() {
        return instance;
    }

    public static synchronized CloudClient getDataStore() {
        return dataStore;
    }
    public static synchronized TextureShaderCache getTextManager() {
        return textManager;
    }

    public <T> void addToRequestQueue(Request<T> req) {

        // The shared tag lets all of the app's requests be cancelled together with cancelAll(TAG).
        req.setTag(TAG);
        getRequestQueue().add(req);


    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate touches any class from a secondary dex.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy with no detections, replacing whatever policy was in place.
        StrictMode.setVmPolicy(builder.build());
        baseContext =  this.getBaseContext();
        // Replaces any helper that getPrefsHelper created lazily before this point.
        prefsHelper = new PrefsHelper(baseContext);
        dataStore = new CloudClient(baseContext);
        textManager = new TextureShaderCache(baseContext);
        cardDataSource = new CardDataSource (baseContext);

        // Defaults for every displayImage call, such as BackgroundMakerView.setBaseImage: full
        // ARGB_8888 bitmaps cached in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // ImageLoader must be initialised before any displayImage call.
        ImageLoader.getInstance().init(config);


        // Set last, so getInstance returns null until everything above has been built.
        instance = this;
    }
}
