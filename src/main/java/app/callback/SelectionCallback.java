/*
 * Declares callbacks for an id being selected or cleared, and for position changes.
 */
package app.callback;

public interface SelectionCallback {
	public void onSelected(String id);
	public void onCleared(String id);
	public void onPositionChanged(int position);
}
