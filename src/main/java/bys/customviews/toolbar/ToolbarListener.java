/*
 * Callbacks from EditorToolbarView: section insertion by number, plus three button taps.
 */
package bys.customviews.toolbar;

public interface ToolbarListener {
    void onInsertSection(int section);
    void onClipartClick();
    void onBackgroundClick();
    void onDoneClick();
}
