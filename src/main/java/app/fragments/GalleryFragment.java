/*
 * Shows a theme's cards as a grid of group thumbnails and opens the card viewer for a tapped
 * group. onCreateView reads the theme arguments, sizes the columns from screen width and density,
 * and starts CardDataManager loading. Its ready callback runs loadCards, which fetches a map from
 * card id to preview id and turns it into groups ordered by size. Grid positions index the cardIds
 * field, so a tap fetches the documents for that preview id. Those documents go into the static
 * TheApp.appConfig before the viewer activity starts.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import bys.activities.CardViewerSliderActivity;
import cardgallery.app.TheApp;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import app.cards.CardDataManager;
import app.cards.DisplayUtils;
import app.cards.OnCardsReadyListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.grid.CardGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mbc.tools.finance.greetingcardsgallery.R;

public class GalleryFragment extends Fragment {

	private FragmentActivity activity;
	private Context context;
	private int deviceType;
	private LinearLayout downloadProgressLayout;
	private CardDataManager cardRepository;
	/**
	 * The three theme strings keep these empty defaults when the fragment has no arguments;
	 * otherwise onCreateView overwrites them.
	 */
	private String themeName = "";
	private String themeId = "";
	private String themeTitle = "";

	JSONObject cardsData = null;
	Display display;
	// 1 = portrait, 2 = landscape
	private int orientationType = 1;
	GridView thumbnailGrid = null;
	CardGridAdapter thumbnailAdapter = null;
	/**
	 * Holds preview ids, not card ids, largest group first; a grid position is an index into this
	 * array.
	 */
	JSONArray cardIds = null;
	/**
	 * Maps each preview id to the one-element array from buildPreviewJson, whose message text is
	 * that group's card count.
	 */
	JSONObject previewsById;

	/**
	 * Runs asynchronously after CardDataManager reports ready; a failed fetch or a missing
	 * document only logs, and the grid gets no adapter.
	 */
	private void loadCards() {
		TheApp.getCardDataSource().fetchCardIds(themeId, orientationType, new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(Task<DocumentSnapshot> task) {
				if (task.isSuccessful()) {
					DocumentSnapshot document = task.getResult();
					if (document.exists()) {
						// Each value in the document is treated as the preview id for the card id
						// in its key.
						HashMap<String, String> data = (HashMap) document.getData();

						buildCardIndex(data);

						String nameText = cardRepository.getAssetName(5);
						String nameBackground = cardRepository.getAssetName(2);

						// The data is set before the adapter is attached, so the grid's first
						// layout already sees the built index.
						thumbnailAdapter.setData(GalleryFragment.this.cardIds, nameText, nameBackground);
						thumbnailGrid.setAdapter(thumbnailAdapter);

						Log.d("CardsGalleryActivity", "DocumentSnapshot data: " + data);
					} else {
						Log.d("CardsGalleryActivity", "No such document");
					}
				} else {
					Log.d("CardsGalleryActivity", "get failed with ", task.getException());
				}

			}
		});


	}

	/**
	 * Any JSONException is only printed, and the array is then returned empty.
	 */
	private JSONArray buildPreviewJson(String previewMessage) {
		JSONArray preViewJson = new JSONArray();
		try {
			JSONObject messageAttributes = new JSONObject();
			messageAttributes.put("percHeight", 0.8);
			messageAttributes.put("percWidth", 0.8);
			messageAttributes.put("percTop", 0.2);
			messageAttributes.put("percLeft", 0.4);
			// Color.rgb packs the grey into one ARGB int, so the colour is stored as a plain
			// number.
			int fontColor = Color.rgb(128, 128, 128);
			messageAttributes.put("intFontColor", fontColor);
			messageAttributes.put("intFontSize", 48);
			messageAttributes.put("strMessageText", previewMessage);
			preViewJson.put(messageAttributes);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return preViewJson;
	}

	// Groups the card ids by preview id and orders the preview ids by how many cards use them
	private void buildCardIndex(HashMap<String, String> data) {

		// Example: {a:p1, b:p2, c:p1} groups to p1→[a,c] and p2→[b], gives pairs {p1,2} and
		// {p2,1}, and ends as cardIds [p1,p2] with previews "2" and "1".
		List<JSONObject> idCountPairs = new ArrayList<JSONObject>();
		Set<String> cardKeys = data.keySet();
		// Hashtable iteration order is unspecified, and Collections.sort is stable, so groups of
		// equal size stay in that unspecified order.
		Hashtable<String, ArrayList<String>> previewHash = new Hashtable<String, ArrayList<String>>();
		for (String cardId : cardKeys) {
			String previewId = data.get(cardId);
			if (previewHash.containsKey(previewId)) {
				ArrayList<String> jsonarr = previewHash.get(previewId);
				jsonarr.add(cardId);
				previewHash.put(previewId, jsonarr);
			} else {
				ArrayList<String> jsonarr = new ArrayList<String>();
				jsonarr.add(cardId);
				previewHash.put(previewId, jsonarr);
			}
		}

		for (String previewId : previewHash.keySet()) {
			JSONObject cardObj = new JSONObject();
			try {
				cardObj.put("id", previewId);
				cardObj.put("count", previewHash.get(previewId).size());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			idCountPairs.add(cardObj);

		}

		Collections.sort(idCountPairs, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject first, JSONObject second) {
				try {
					// Reversing the operands sorts by descending count; counts are list sizes, so
					// the subtraction cannot overflow.
					return second.getInt("count") - first.getInt("count");
				} catch (JSONException e) {
					e.printStackTrace();
					return 0;
				}
			}
		});

		// Both fields are replaced, not appended to, so a repeated load rebuilds the index from
		// scratch.
		cardIds = new JSONArray();
		previewsById = new JSONObject();
		for (int i = 0; i < idCountPairs.size(); i++) {

			JSONObject cardObj = idCountPairs.get(i);

			try {
				String previewId = cardObj.getString("id");
				String previewData = "" + cardObj.getInt("count");
				cardIds.put(previewId);
				previewsById.put(previewId, buildPreviewJson(previewData));
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}


	}

	/**
	 * Needs onCreateView to have built thumbnailAdapter; notifyDataSetChanged makes the grid
	 * redraw with the filtered data.
	 */
	public void applyFilter(String filterString) {
		thumbnailAdapter.applyFilter(filterString);
		thumbnailAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.gallery_fragment_layout, container, false);
		activity = getActivity();
		context = activity.getApplicationContext();
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// density is the scale from dp to pixels, so dpi * 100 is the pixel width of 100 dp.
		float dpi = displayMetrics.density;
		downloadProgressLayout = (LinearLayout) view.findViewById(R.id.layoutDownloadProgress);
		thumbnailGrid = (GridView) view.findViewById(R.id.gridviewCardThumbnails);

		deviceType = DisplayUtils.getDeviceType(context);

		int screenWidth = display.getWidth();
		int columnCount = 0;
		Bundle arguments = getArguments();
		if (arguments != null) {
			orientationType = arguments.getInt("orientation_type");
			themeId = arguments.getString("theme_id");
			themeTitle = arguments.getString("theme_title");
		}

		// Example at width 1080 px and density 3: portrait gives 1080/300 = 3 columns of 360 px,
		// each 360*768/500 = 552 px tall; landscape gives 1080/474 = 2 columns of 540 px, each 351
		// px tall.
		if (orientationType == 1) {
			columnCount = (int) (screenWidth / (dpi * 100));
			int thumbnailWidth = screenWidth / columnCount;
			// Multiplying before dividing keeps the integer height from losing the fraction of the
			// ratio early.
			int thumbnailHeight = thumbnailWidth * 768 / 500;  // Portrait
			thumbnailAdapter = new CardGridAdapter(context, thumbnailWidth, thumbnailHeight, orientationType);
		} else if (orientationType == 2) {
			columnCount = (int) (screenWidth / (dpi * 158));
			int thumbnailWidth = screenWidth / columnCount;
			int thumbnailHeight = thumbnailWidth * 500 / 768;  // Landscape
			thumbnailAdapter = new CardGridAdapter(context, thumbnailWidth, thumbnailHeight, orientationType);
		}


		thumbnailGrid.setNumColumns(columnCount);


		cardRepository = CardDataManager.getInstance(context);
		// The listener is set before load() so the ready callback that triggers loadCards has a
		// receiver.
		cardRepository.setListener(new OnCardsReadyListener() {
			@Override
			public void onReady() {
				loadCards();
			}
		});
		cardRepository.load();


		thumbnailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Taps are ignored while the download progress layout is visible.
				if (downloadProgressLayout.getVisibility() == View.VISIBLE) {
					return;
				}
				String cardId = "";
				try {
					// The position indexes cardIds, so this is a preview id; if the lookup throws,
					// the fetch runs with "".
					cardId = cardIds.getString(position);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				TheApp.getCardDataSource().fetchCardImage(orientationType, cardId, new OnCompleteListener() {
					@Override
					public void onComplete(Task task) {
						if (task.isSuccessful()) {
							// These locals shadow the fields of the same names and hold only the
							// tapped group's documents, keyed by document id in result order.
							JSONArray cardIds = new JSONArray();
							JSONObject cardsData = new JSONObject();

							for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
								HashMap<String, Object> data = (HashMap<String, Object>) document.getData();

								JSONObject cardJsonObject = new JSONObject(data);
								Log.d("CardsGalleryActivity", document.getId() + " => " + document.getData());

								String id = document.getId();

								try {
									cardsData.put(id, cardJsonObject);
									cardIds.put(id);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							Intent intent = new Intent(activity, CardViewerSliderActivity.class);
							// The viewer gets opened_from 5 here, while AlarmReceiver sends 3.
							intent.putExtra("opened_from", 5);

							intent.putExtra("card_theme_id", themeId);
							intent.putExtra("card_orientation", orientationType);
							intent.putExtra("theme_title", themeTitle);
							// The documents go through this static field, and the intent carries
							// only a true flag for them plus the ids as a JSON string.
							TheApp.appConfig = cardsData;

							intent.putExtra("cards_data", true);
							intent.putExtra("cards_ids", cardIds.toString());
							// The viewer starts at the first card of the tapped group.
							intent.putExtra("card_index", 0);
							startActivity(intent);
						} else {
							Log.d("CardsGalleryActivity", "Error getting documents: ", task.getException());
						}
					}
				});


			}
		});

		return view;
	}
}
