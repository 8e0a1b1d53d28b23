/*
 * Builds a new Typeface from the app's assets on every call, so callers that load per view get a
 * fresh object each time.
 */
package app.common.util.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts ship in assets/Fonts under the names the cards give.
 */
public class FontLoader {

    public static Typeface load(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), "Fonts/" + fontName);
    }
}
