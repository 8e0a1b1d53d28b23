/*
 * Has one method per button, and an implementer receives each tap without arguments.
 */
package bys.customviews.toolbar;

/**
 * The card viewer's toolbar buttons.
 */
public interface CardToolbarListener {
    void onPrevious();

    void onNext();

    void onShare();

    void onEdit();

    void onSave();

    void onReminder();
}
