/*
 * Supplies grid thumbnails of greeting cards, each drawn as a background image with text layouts
 * and cliparts laid over it. setData sets the full id list and the image URL template. parseCards
 * splits card JSON into per-id maps of message text, text layouts, cliparts and background ids,
 * and applyFilter narrows the visible ids by matching message text. getView looks up the visible
 * id at a position in those maps and builds a fresh thumbnail from them. With no data, both sides
 * use the id "0", so a placeholder card is shown.
 */
package app.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.common.util.text.SearchHighlighter;

import bys.customviews.clipart.ClipartView;
import app.customviews.ftextview.FTextView;

import java.util.Iterator;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardGridAdapter extends BaseAdapter {

	private Context context;
	private final int orientation;
	
	// image measures
	private int itemWidth;
	private int itemHeight;
	/**
	 * Starts in dp and is overwritten with the pixel value in the constructor; clipart placement
	 * subtracts it from the item sizes.
	 */
	private int spacing = 3; // 3dp
	
	/**
	 * One instance is shared by every thumbnail that getView returns.
	 */
	private ViewGroup.LayoutParams layoutParams;
	
	/**
	 * Ids currently shown: either allIds itself or a filtered array built by applyFilter. It is
	 * null until setData runs, so getCount is 0 before then.
	 */
	private JSONArray visibleIds = null;
	private String imageUrlTemplate = "";
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private String imageDir = "";
	
	// text filter
	private JSONArray allIds = null;
	/**
	 * Maps each card id to the space-joined strMessageText values of its FancyTexts; the filter
	 * searches only these.
	 */
	private JSONObject fancyTexts = null;
	/**
	 * The trimmed last query, passed to each text view; setData does not reset it.
	 */
	private String searchQuery = "";
	
	// text layouts
	private JSONObject textLayouts = null;
	
	// cliparts
	private JSONObject cliparts = null;
	
	// background
	private JSONObject backgroundImageIds = null;

	public CardGridAdapter(Context context, int itemWidth, int itemHeight, int orientation) {
		this.context = context;
		this.orientation = orientation;
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		
		// adapting layout params
		layoutParams = new AbsListView.LayoutParams(this.itemWidth, this.itemHeight);
		
		// converting spacing from dp to pixels
        final float scale = this.context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.0, 3 * 2.0 + 0.5 = 6.5 truncates to 6; at
        // density 1.5, 4.5 + 0.5 gives 5.
        spacing = (int) (spacing * scale + 0.5f);
	}

	@Override
	public int getCount() {
		return visibleIds == null ? 0 : visibleIds.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public String getIdAt(int position) {
		// Returns an empty string when the position is out of range or no data has been set,
		// because the caught exception covers both cases.
		try {
			return visibleIds.getString(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getIdsJson() {
		if (visibleIds != null) {
			return visibleIds.toString();
		}
		return "";
	}
	
	public void parseCards(JSONObject jsonCards) {
		Iterator<?> iter = jsonCards.keys();
		
		// All four maps are replaced on every call, so cards from an earlier call do not carry
		// over.
		fancyTexts = new JSONObject();
		textLayouts = new JSONObject();
		cliparts = new JSONObject();
		backgroundImageIds = new JSONObject();
		
		// placeholder card when there is no data
		if (jsonCards.length() == 0) {
			try {
				// A fixed single text layout and background id are stored under key "0", the id
				// that setData uses for an empty list.
				textLayouts.put("0", new JSONArray("[{\"percHeight\":0.3846597462514418,\"percWidth\":0.7129094412331407,\"percTop\":0.276239907727797,\"percLeft\":0.15510597302504817,\"intFontColor\":-14737551,\"intFontSize\":103.212646484375,\"strFontName\":\"8.ttf\",\"strMessageText\":\"+\",\"alignment\":17,\"rotation\":0,\"z\":0}]"));
				backgroundImageIds.put("0", "0269437001422032953");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		while(iter.hasNext()) {
			String cardId = (String) iter.next();
			try {
				// Each card value is itself a JSON string and is parsed again here. If a card
				// fails at any step, the entries already stored for it are kept and the loop moves
				// on.
				JSONObject card = new JSONObject(jsonCards.getString(cardId));
				String message = "";
				if (card.has("FancyTexts")) {
					JSONArray textLayout = card.getJSONArray("FancyTexts");
					textLayouts.put(cardId, textLayout);
					// building message text
					for (int i = 0; i < textLayout.length(); i++) {
						JSONObject textJsonObj = textLayout.getJSONObject(i);
						String text = textJsonObj.getString("strMessageText");
						// Each text gets a leading space, so "Happy" and "Birthday" give " Happy
						// Birthday".
						message += " " + text;
					}
					fancyTexts.put(cardId, message);
				}
				if (card.has("Cliparts")) {
					JSONArray jsonCliparts = card.getJSONArray("Cliparts");
					cliparts.put(cardId, jsonCliparts);
				}
				// background image
				backgroundImageIds.put(cardId, card.getString("bckimageid"));
			} catch (Exception e) {
			}
		}
	}
	
	public int applyFilter(String query) {
		int visibleCount = 0;
		query = query.trim();
		searchQuery = query;
		// query must be non-null. If parseCards has not run, fancyTexts is null and any query goes
		// to the reset branch.
		if (query.length() > 0 && fancyTexts != null) {
			visibleIds = new JSONArray();
			Iterator<?> textsIt = fancyTexts.keys();
			while(textsIt.hasNext()) {
				// Results follow the key order of fancyTexts, not the order of allIds, and cards
				// without FancyTexts can never match.
				String cardId = (String) textsIt.next(); // direct mapping
				try {
					String value = fancyTexts.getString(cardId);
					// replace / - . and line breaks
					value = value.replace("/", " ");
					value = value.replace("-", " ");
					value = value.replace(".", " ");
					value = value.replace("\n", " ");
					value = value.replace("\r", " ");
					if (SearchHighlighter.matches(value, searchQuery)) {
						visibleIds.put(cardId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			visibleCount = visibleIds.length();
		} else {
			// go back to all ids
			visibleIds = allIds;
		}
		// The count is computed only for a non-blank query; the reset branch returns 0.
		return visibleCount;
	}

	public void setData(JSONArray ids, String __imageUrlTemplate, String __imageDir) {
		imageUrlTemplate = __imageUrlTemplate;
		imageDir = __imageDir;
		try {
			// Builds a fresh array of id strings; null or empty input yields the single
			// placeholder id "0".
			allIds = new JSONArray();
			if (ids == null || ids.length() == 0) {
				allIds.put("0");
			} else {
				for (int i = 0; i < ids.length(); i++) {
					allIds.put(ids.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This drops any earlier filter.
		visibleIds = allIds;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new thumbnail is inflated on every call; convertView is not reused.
		ThumbnailView itemView = new ThumbnailView(context, null);
		
		try {
			String id = visibleIds.getString(position);
			
			// load background image
			String backgroundImageUrl;
			// Before parseCards runs, the visible id itself serves as the image id. With template
			// "x/${imgid}.png" and background id "7", the URL is "x/7.png".
			if (backgroundImageIds != null) {
				// If the id has no background entry, control jumps to the outer catch, which also
				// skips texts and cliparts and leaves a bare, sized thumbnail.
				String backgroundImageId = backgroundImageIds.getString(id);
				backgroundImageUrl = imageUrlTemplate.replace("${imgid}", backgroundImageId);
			} else {
				backgroundImageUrl = imageUrlTemplate.replace("${imgid}", id);
			}
			imageLoader.displayImage(backgroundImageUrl, itemView.imageView, imageLoadListener);
			
			// building up fancy texts
			if (textLayouts != null) {
				// Arguments go height first, then width. A missing layout for this id skips only
				// the texts.
				itemView.fancyTextView.setDesignSize(itemHeight, itemWidth);
				try {
					JSONArray layout = textLayouts.getJSONArray(id);
					itemView.fancyTextView.loadTexts(layout, searchQuery);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			
			// building up cliparts
			if (cliparts != null) {
				try {
					// Cards without a Cliparts entry throw here and show no cliparts.
					JSONArray clipartArray = cliparts.getJSONArray(id);
					for (int i = 0; i < clipartArray.length(); i++) {
						JSONObject clipart = clipartArray.getJSONObject(i);
						
						ClipartView clipartView = new ClipartView(context);
						clipartView.setLocked(true);
						applyClipartLayout(clipartView, clipart);
						// Each clipart view is added even if applyClipartLayout returned early on
						// incomplete data.
						itemView.clipartContainer.addView(clipartView);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e) {
			// error in JSON data
		}
		
		itemView.setLayoutParams(layoutParams);
		return itemView;
	}

	private void applyClipartLayout(ClipartView clipartView, JSONObject clipart) {
		// percentage-based layout if present, else absolute values
		if (clipart.has("percHeight")) {
			try {
				// Fractions are taken of the item size minus spacing: itemHeight 200, spacing 6
				// and percHeight 0.5 give (int)(194 * 0.5) = 97.
				int clipartHeight = (int) ((itemHeight - spacing) * clipart.getDouble("percHeight"));
				int clipartWidth = (int) ((itemWidth - spacing) * clipart.getDouble("percWidth"));
				int clipartTop = (int) ((itemHeight - spacing) * clipart.getDouble("percTop"));
				int clipartLeft = (int) ((itemWidth - spacing) * clipart.getDouble("percLeft"));
				clipartView.setSize(clipartHeight, clipartWidth);
				clipartView.setPosition(clipartTop, clipartLeft);
			} catch (JSONException e) {
				// A missing percentage key ends the method before any optional attribute is
				// applied.
				return;
			}
		} else {
			try {
				// Without percHeight, intHeight, intWidth, intTop and intLeft must all be present.
				int clipartHeight = clipart.getInt("intHeight");
				int clipartWidth = clipart.getInt("intWidth");
				int clipartTop = clipart.getInt("intTop");
				int clipartLeft = clipart.getInt("intLeft");
				clipartView.setSize(clipartHeight, clipartWidth);
				clipartView.setPosition(clipartTop, clipartLeft);
			} catch (JSONException e) {
				return;
			}
		}
		// These attributes are optional but applied in order. A malformed one stops those after
		// it, so a bad transform also skips rotation, image, color and silhouette.
		try {
			if (clipart.has("transform")) {
				clipartView.setTransformation(clipart.getJSONArray("transform"));
			}
			if (clipart.has("rotation")) {
				clipartView.setImageRotation((float) clipart.getDouble("rotation"));
			}
			if (clipart.has("imageid")) {
				String imageId = clipart.getString("imageid");
				clipartView.setImageFromUrl(imageDir, imageId, null);
			}
			if (clipart.has("color")) {
				clipartView.setColor(clipart.getInt("color"));
			}
			if (clipart.has("isdark")) {
				clipartView.setAsSilhouette(clipart.getBoolean("isdark"));
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Inflates the landscape or portrait thumbnail layout according to the orientation given to
	 * the adapter, and keeps the image, text and clipart views for getView to fill.
	 */
	private class ThumbnailView extends LinearLayout {

		public ImageView imageView;
		public FTextView fancyTextView;
		public RelativeLayout clipartContainer;
		
		public ThumbnailView(Context context, AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				inflater.inflate(R.layout.card_thumbnail_l_grid_item, this);
			} else {
				inflater.inflate(R.layout.card_thumbnail_p_grid_item, this);
			}
			this.imageView = (ImageView) findViewById(R.id.imgThumbnail);
			this.fancyTextView = (FTextView) findViewById(R.id.viewFancyTextView);
			this.clipartContainer = (RelativeLayout) findViewById(R.id.layoutClipartContainer);
		}

	}
	
	/**
	 * Shows a centred progress drawable while an image loads and switches to FIT_XY once it
	 * completes; on failure or cancel the progress drawable stays.
	 */
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ImageView iView = (ImageView) view;
			if (iView != null) {
				iView.setScaleType(ImageView.ScaleType.CENTER);
				iView.setImageResource(R.drawable.progress);
			}
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView iView = (ImageView) view;
			if (iView != null) {
				iView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
	};
}
