package app.cards;

/**
 * Cache of the card being edited; CardManager keeps a field of this type.
 */
public interface EditCallback {
}
