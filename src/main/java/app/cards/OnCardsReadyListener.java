/*
 * Called back by CardDataManager once its card data can be read.
 */
package app.cards;

public interface OnCardsReadyListener {

    void onReady();
}
