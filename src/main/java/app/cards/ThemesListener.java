package app.cards;

/**
 * Called by ThemeLoader after init and whenever its themes array is replaced.
 */
public interface ThemesListener {

    void onThemesLoaded();

}
