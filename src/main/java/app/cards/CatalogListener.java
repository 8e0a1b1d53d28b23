/*
 * Called back whenever ThumbnailCatalog has parsed or reloaded catalog data.
 */
package app.cards;

public interface CatalogListener {

    void onCatalogLoaded();
}
