/*
 * Single callback CardLoader invokes whenever callers should reread its card JSON.
 */
package app.cards;

public interface CardLoadListener {
    public void onCardsLoaded();
}
