/*
 * Declares a callback that receives a JSON array as its result.
 */
package app.callback;

import org.json.JSONArray;

public interface ResultCallback {
	public void onResult(JSONArray array);
}
