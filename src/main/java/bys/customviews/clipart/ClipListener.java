/*
 * Callbacks a clipart editor reports: gesture start and stop, lock and visibility changes,
 * clearing, and each ClipartView's selection, addition and removal.
 */
package bys.customviews.clipart;

public interface ClipListener {
    void onStart();
    void onStop();
    void onLockChanged(boolean locked);
    void onVisibilityChanged(boolean shown);
    void onSelected(ClipartView preview, boolean selected);
    void onAdded(ClipartView preview);
    void onClear();
    void onRemoved(ClipartView preview);
}
