/*
 * Receives every color picked on the strip and the end of a single-finger pick.
 */
package bys.customviews.colorpicker;

public interface ColorListener {

	void onColorChanged(int color);

	void onColorPickerRelease();
}
