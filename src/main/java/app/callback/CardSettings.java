package app.callback;

/**
 * Per-user card settings; CardDataSource keeps a field of this type.
 */
public interface CardSettings {
}
