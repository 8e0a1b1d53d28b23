/*
 * Callbacks telling a listener that an image clip was confirmed or cancelled.
 */
package bys.customviews.imageclipperview;

public interface ImageClipperListener {
    void onConfirm();

    void onCancel();
}
