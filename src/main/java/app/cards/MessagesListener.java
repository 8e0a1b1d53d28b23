/*
 * Callbacks through which MessagesProvider reports loaded message data or a parse failure.
 */
package app.cards;

public interface MessagesListener {

    void onSuccess();
    void onError();

}
