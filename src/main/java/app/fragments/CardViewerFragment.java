/*
 * Displays one greeting card as a background image with stacked sticker (ClipartView) and text
 * (FEditText) overlays inside layoutContainer, and converts that stack to and from JSON. On view
 * creation the CardDataManager is loaded; its ready callback fills the image URL templates and,
 * when the arguments name a cached card, passes that JSON to loadCardInfo, which sets the
 * background and posts reloadCardItems to rebuild the overlays. Overlay positions and sizes are
 * stored as fractions of the background view's current width and height, so both reading and
 * writing them depend on that view's size at the time. The hosting CardViewerSliderActivity drives
 * editing through the public setters, whose chooser results land on focusedView, and pulls the
 * card back out through buildCardJson, toCardData and exportCardToFile.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import mbc.tools.finance.greetingcardsgallery.R;

import bys.activities.CardViewerSliderActivity;
import cardgallery.app.TheApp;
import bys.customviews.clipart.ClipListener;
import bys.customviews.clipart.ClipartView;
import app.customviews.ftextview.FEditText;
import app.customviews.ftextview.TextEditListener;

import app.cards.CardDataManager;
import app.cards.OnCardsReadyListener;

import app.imaging.BitmapUtils;
import app.dorlaren.CardRecord;
import app.common.util.ui.MenuHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardViewerFragment extends Fragment {
    
	private CardViewerSliderActivity activity;
	private DisplayMetrics displayMetrics;
	private TextView copyrightText;
	private RelativeLayout layoutContainer;
	private ImageView backgroundImage;
	private ImageView menuButton;
	private ProgressBar progressBar;
	private CardDataManager loader;
	private Context appContext;
	/**
	 * Last drawable passed to setClipartImage; applyClipartJson reuses it, together with
	 * templateId, for any overlay whose JSON carries an imageid.
	 */
	private Drawable backgroundDrawable = null;
	/**
	 * Set from the loader when it is ready and overwritten by each setClipartImage call.
	 */
	private String templateId = null;
	/**
	 * URL patterns in which the ${imgid} placeholder is replaced by an image id; the thumbnail
	 * pattern is requested first and the full-size pattern after it.
	 */
	private String backgroundUrlTemplate = null;
	private String thumbUrlTemplate = null;
	/**
	 * buildCardJson writes backgroundImageId when it is non-null and backgroundBase64 otherwise,
	 * so every path that sets a base64 background also sets this field to null.
	 */
	private String backgroundImageId = null;
	private String backgroundBase64 = null;
	Handler handler = new Handler();
	/**
	 * Used as the title of the record built by toCardData.
	 */
	private String cardId = "";
	private int orientationType = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Overlay JSON kept by the last loadCardInfo call and turned into views by reloadCardItems.
	 */
	private JSONArray clipartsArray = null;
	private JSONArray fancyTextsArray = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean editingEnabled = false;
	/**
	 * Set by setUserVisibleHint and reset by consumeFocusState.
	 */
	private boolean hasFocusedItem = false;
	/**
	 * The overlay most recently created or selected; chooser results from the activity are applied
	 * to it, and consumeFocusState sends the back key to it.
	 */
	private View focusedView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		final View v = inflater.inflate(R.layout.card_viewer_fragment, container, false);
		// The cast requires the host activity to be a CardViewerSliderActivity; any other host
		// fails here with a ClassCastException.
		activity = (CardViewerSliderActivity) getActivity();
		appContext = activity.getApplicationContext();
		displayMetrics = getResources().getDisplayMetrics();
		copyrightText = (TextView) v.findViewById(R.id.txtMobceeCopyRight);
		layoutContainer = (RelativeLayout) v.findViewById(R.id.layoutCardItemsContainer);
		backgroundImage = (ImageView) v.findViewById(R.id.imgBackground);
		progressBar = (ProgressBar)v.findViewById(R.id.progressBackImageLoading);
		menuButton = (ImageView)v.findViewById(R.id.btnMainContextMenu);
		menuButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				final PopupMenu popupMenu = new PopupMenu(activity, menuButton);
				Menu menu = popupMenu.getMenu();
				MenuHelper.showMenuIcons(popupMenu);
				popupMenu.getMenuInflater().inflate(R.menu.context_menu_editor_main, menu);
				popupMenu.setOnMenuItemClickListener(menuItemClickListener);
				popupMenu.show();
				
			}});
		
		// A tap on the empty container area, when editing, shows the menu button again and removes
		// focus from every overlay.
		layoutContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((CardViewerSliderActivity)getActivity()).updateToolbarVisibility();
				if (isEditing()) {
					menuButton.startAnimation(CardViewerSliderActivity.jumpAnimation);
					animateToolbar(true);
					clearClipartFocus();
					clearTextFocus();
				}
			}
		});
		
		final Bundle args = getArguments();
		if (args != null) {
			// Bundle.getInt returns 0 when the key is absent, which matches neither
			// ORIENTATION_PORTRAIT nor ORIENTATION_LANDSCAPE; the portrait checks elsewhere then
			// take their non-portrait branch.
			this.orientationType = args.getInt("orientation_type");
		}
		
		loader = CardDataManager.getInstance(appContext);
		loader.setListener(new OnCardsReadyListener() {
			@Override
			public void onReady() {
				// These must be set before loadCardInfo runs, because it substitutes ${imgid} into
				// both templates.
				backgroundUrlTemplate = loader.getAssetName(6);
				thumbUrlTemplate = loader.getAssetName(5);
				templateId = loader.getAssetName(3);
				if (args != null) {
					String cardInfoId = args.getString("card_info_id");
					// The card JSON reaches this fragment through the shared cache keyed by the
					// card_info_id argument; consumeFocusState clears that cache, so a later
					// lookup yields null and nothing is loaded.
					JSONObject jsonObject = TheApp.jsonCache.get(cardInfoId);
					if (jsonObject != null) {
						loadCardInfo(jsonObject);
					}
				}
				
			}
		});
		loader.load();
		
		return v;	
	}
	
	/**
	 * Switches every overlay between editable (focused, unlocked) and locked (unfocused), and
	 * shows the menu button only while editable; reloadRunnable calls it with false after each
	 * rebuild.
	 */
	public void setEditable(boolean b) {
		editingEnabled = b;
		for (int i=0; i<layoutContainer.getChildCount(); i++) {
			View item = layoutContainer.getChildAt(i);
			if (item instanceof ClipartView) {
				ClipartView clip = (ClipartView)item;
				clip.setFocused(b);
				clip.setLocked(!b);
			} else if (item instanceof FEditText) {
				FEditText txt = (FEditText)item;
				txt.setFocused(b);
				txt.setLocked(!b);
			}
		}
		if (b) {
			menuButton.setVisibility(View.VISIBLE);
		} else {
			menuButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Routes popup menu choices to the activity and always reports the click as consumed.
	 */
	private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick (MenuItem item) {
			switch (item.getItemId()) {
				case R.id.mnuShare:
					activity.showEditingControls();
					activity.shareCard();
					break;
				case R.id.mnuSave:
					activity.showEditingControls();
					activity.saveCardToCollection();
					break;
				case R.id.mnuFinishEditing:
					activity.showEditingControls();
					break;
				case R.id.mnuChangeBase:
					activity.openBackgroundChooser();
					break;
				// With no existing text, findLastTextJson returns an empty object, so after the
				// message is put the JSON holds only that key; applyTextJson sets the empty text
				// and then stops at the missing intHeight, leaving the view's own defaults for
				// size and style.
				case R.id.mnuAddText:
					activity.openCannedTextChooser();
					final FEditText editText = new FEditText(activity);
					editText.setFocusListener(fancyTextListener);
					// Copies the style and position of the topmost text overlay, so a new text
					// starts where the last one is, with its look.
					final JSONObject json = findLastTextJson();
					try {
						json.put("strMessageText","");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					applyTextJson(editText, json);
					// Setting focusedView lets the chooser result, delivered through
					// setFocusedText, reach this new view.
					focusedView = editText;
					editText.setFocused(true);
					layoutContainer.addView(editText);
					break;
				case R.id.mnuAddSticker:
					final ClipartView clip = new ClipartView(activity);
					clip.setFocusListener(clipartListener);
					// The blank sticker is added before the chooser opens, and addClipartToFocused
					// or setFocusedClipartImage later fills it because it is focusedView.
					focusedView = clip;
					clip.setFocused(true);
					layoutContainer.addView(clip);
					activity.openClipartChooser();
					break;
			}
			return true;
		}
	};
	
	private boolean itemsLoaded = false;
	/**
	 * Rebuilds the overlays and then locks them, so items restored with a focused flag, which turn
	 * editing on inside reloadCardItems, still end up locked and unfocused.
	 */
	private Runnable reloadRunnable = new Runnable() {
		
		@Override
		public void run() {
			reloadCardItems();
			setEditable(false);
		}
	};
	
	/**
	 * Listener for the thumbnail request made by setBackgroundImage; whether the thumbnail loads
	 * or fails, it then requests the full-size image, whose listener hides the progress bar.
	 */
	private ImageLoadingListener bckImageLoadListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingCancelled (String imageUri, View view) {}
		@Override
		public void onLoadingStarted (String imageUri, View view) {}
		
		@Override
		public void onLoadingFailed (String imageUri, View view, FailReason failReason) {
			String url = backgroundUrlTemplate.replace("${imgid}", backgroundImageId);
			imageLoader.displayImage(url, backgroundImage, spinnerHideListener);
			
		}
		
		@Override
		public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
			String url = backgroundUrlTemplate.replace("${imgid}", backgroundImageId);
			imageLoader.displayImage(url, backgroundImage, spinnerHideListener);
		}
	};
	
	/**
	 * Hides the progress bar once the full-size background request completes or fails.
	 */
	private ImageLoadingListener spinnerHideListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingCancelled (String imageUri, View view) {
			
		}
		
		@Override
		public void onLoadingStarted (String imageUri, View view) {}
		@Override
		public void onLoadingFailed (String imageUri, View view, FailReason failReason) {
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);	
		}
	};
	
	
	/**
	 * Callbacks from every ClipartView created here; each new or duplicated sticker is wired to
	 * this same listener.
	 */
	private ClipListener clipartListener = new ClipListener() {
		
		@Override
		public void onStart () {
			animateToolbar(true);
		}
		
		@Override
		public void onStop () {
			CardViewerSliderActivity act = (CardViewerSliderActivity)getActivity();
			act.openClipartChooser();
		}
		
		// A locked sticker slides the menu button back into view, an unlocked one slides it away.
		@Override
		public void onLockChanged (boolean b) {
			animateToolbar(!b);
		}
		
		// Selecting one sticker unfocuses every overlay, focuses and raises this one, and hides
		// the menu button while it is edited.
		@Override
		public void onSelected (ClipartView clip, boolean b) {
			if (b == true) {
				clearClipartFocus();
				clearTextFocus();
				clip.setFocused(true);
				clip.bringToFront();
				focusedView = clip;
				animateToolbar(false);
			}
		}
		
		// Adds a copy of the sticker shifted down and right by 5% of the background; for example
		// percTop 0.30 becomes 0.35, which on a 1000 px high background places the copy at 350 px.
		@Override
		public void onAdded (ClipartView clip) {
			int cnt = layoutContainer.getChildCount();
			JSONObject json = clipartToJson(clip, cnt, false);
			try {
				json.put("percTop", topToPercent(clip.getControlTop())+0.05);
				json.put("percLeft", leftToPercent(clip.getControlLeft())+0.05);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ClipartView newClip = new ClipartView(activity);
			newClip.setFocusListener(clipartListener);
			applyClipartJson(newClip, json);
			
			layoutContainer.addView(newClip);
			clip.setFocused(false);
			newClip.setFocused(true);
			
		}
		
		@Override
		public void onRemoved (ClipartView clip) {
			layoutContainer.removeView(clip);
		}

		@Override
		public void onVisibilityChanged (boolean b) {
			
		}

		// The argument 100 is passed to the activity as given.
		@Override
		public void onClear () {
			CardViewerSliderActivity act = (CardViewerSliderActivity)getActivity();
			act.startCropper(100);
		}
	};
	
	private TextEditListener fancyTextListener = new TextEditListener() {
		@Override
		public void onTextChanged (final FEditText item) {
			int cnt = layoutContainer.getChildCount();
			JSONObject json = textToJson(item, cnt, false);
			try {
				json.put("percTop", topToPercent(item.getControlTop())+0.05);
				json.put("percLeft", leftToPercent(item.getControlLeft())+0.05);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			FEditText newText = new FEditText(activity);
			newText.setFocusListener(fancyTextListener);
			applyTextJson(newText, json);
			
			item.setFocused(false);
			newText.setFocused(true);
			
			layoutContainer.addView(newText);
			
		}
		
		@Override
		public void onEditEnd () {
			CardViewerSliderActivity act = (CardViewerSliderActivity)getActivity();
			act.openCannedTextChooser();
		}
		
		@Override
		public void setUnderline (boolean b) {}
		
		@Override
		public void setItalic (boolean b) {}
		
		// Bold on hides the menu button, bold off brings it back.
		@Override
		public void setBold (boolean b) {
			animateToolbar(!b);
		}

		@Override
		public void onEditStart () {
			animateToolbar(true);
		}
		
		@Override
		public void onSelectionChanged (FEditText item, boolean b) {
			if (b==true) {
				clearClipartFocus();
				clearTextFocus();
				item.setFocused(true);
				item.bringToFront();
				focusedView = item;
				animateToolbar(false);
			}
		}

		// Removes the text overlay from the container.
		@Override
		public void onFocusChanged (FEditText item) {
			layoutContainer.removeView(item);
		}
	};
	
	/**
	 * Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, which gives 17.
	 */
	private int dpToPx(float dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
	
	/**
	 * These four truncate toward zero after scaling by the background view's current size, for
	 * example 0.25 × 800 px width = 200 px.
	 */
	private int percentLeftToPx(double b) {
		return (int)(b*backgroundImage.getWidth());
	}
	
	private int percentTopToPx(double b) {
		return (int)(b*backgroundImage.getHeight());
	}
	
	private int percentWidthToPx(double b) {
		return (int)(b*backgroundImage.getWidth());
	}
	
	private int percentHeightToPx(double b) {
		return (int)(b*backgroundImage.getHeight());
	}
	
	/**
	 * The inverse of the percent converters; before the background view is laid out its size is 0,
	 * and the double division then gives Infinity or NaN.
	 */
	private double topToPercent(int t) {
		return (double)t/backgroundImage.getHeight();
	}
	
	private double leftToPercent(int l) {
		return (double)l/backgroundImage.getWidth();
	}
	
	private double widthToPercent(int w) {
		return (double)w/backgroundImage.getWidth();
	}
	
	private double heightToPercent(int h) {
		return (double)h/backgroundImage.getHeight();
	}
	
	/**
	 * Maps a length measured on the background view to the same share of the bitmap; the multiply
	 * comes before the integer divide, so 200 × 1080 / 540 gives 400 without losing the fraction
	 * first.
	 */
	private int scaleWidthToBitmap(int origW, Bitmap b) {
		int iDestW = backgroundImage.getWidth();
		return (int)(origW*b.getWidth()/iDestW); 
	}
	
	private int scaleHeightToBitmap(int origH, Bitmap b) {
		int iDestH = backgroundImage.getHeight();
		return (int)(origH*b.getHeight()/iDestH); 
	}
	
	/**
	 * Percent keys are used whenever percHeight is present, and then all four percent keys are
	 * required; otherwise the four int keys are required. A missing required key ends the method
	 * at that point, keeping what was already applied, with nothing logged.
	 */
	private void applyClipartJson(ClipartView clip, JSONObject jo) {
		try {
			int iHeight = 0, iWidth = 0, iTop = 0, iLeft = 0;
			if (jo.has("percHeight")) {
				iHeight = percentHeightToPx(jo.getDouble("percHeight"));
				iWidth = percentWidthToPx(jo.getDouble("percWidth"));
				iTop = percentTopToPx(jo.getDouble("percTop"));
				iLeft = percentLeftToPx(jo.getDouble("percLeft"));
			} else {
				iHeight = jo.getInt("intHeight");
				iWidth = jo.getInt("intWidth");
				iTop = jo.getInt("intTop");
				iLeft = jo.getInt("intLeft");
			}
			// Both setters take height or top first, then width or left.
			clip.setSize(iHeight, iWidth);
			clip.setPosition(iTop, iLeft);
			
			if (jo.has("transform")) {
				clip.setTransformation(jo.getJSONArray("transform"));
			}
			if (jo.has("rotation")) {
				clip.setImageRotation((float)jo.getDouble("rotation"));	
			}
			if (jo.has("color")) {
				clip.setColor(jo.getInt("color"));	
			}
			if (jo.has("isdark")) {
				clip.setAsSilhouette(jo.getBoolean("isdark"));
			}
			// Image sources are applied in the order imageid, imagebase64, imagefile, each only
			// when its key is present; cliptype defaults to -1 for the base64 and file sources.
			if (jo.has("imageid")) {
				String strImageId = jo.getString("imageid");
				clip.setImageFromUrl(this.templateId, strImageId, this.backgroundDrawable);
			}
			if (jo.has("imagebase64")) {
				String strBas64DataId = jo.getString("imagebase64");
				if (strBas64DataId != null) {
					int mclipType = -1;
					if (jo.has("cliptype")) {
						mclipType = jo.getInt("cliptype");
					} 
					clip.setImageFromBase64(strBas64DataId, mclipType);
				} else {
					Log.e("CardViewerFragment", "strBase64DataId "+strBas64DataId);
				}
			}
			if (jo.has("imagefile")) {
				String strFilePath = jo.getString("imagefile");
				if (jo.has("cliptype")) {
					// setClipartFromFile does nothing when the file does not exist.
					setClipartFromFile(clip, strFilePath, jo.getInt("cliptype"));
				} else {
					setClipartFromFile(clip, strFilePath, -1);
				} 
			}
			
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * Required keys are the message, the size and position set, intFontColor, intFontSize,
	 * strFontName, alignment and rotation; effect, shadow and bold are optional. A missing
	 * required key stops applying the remaining properties and prints the stack trace.
	 */
	private void applyTextJson(FEditText fed, JSONObject jo) {
		try {
			// unescapeJava undoes the backslash doubling written by textToJson.
			fed.setText(StringEscapeUtils.unescapeJava(jo.getString("strMessageText")));
			int iHeight = 0, iWidth = 0, iTop = 0, iLeft = 0;
			if (jo.has("percHeight")) {
				iHeight = percentHeightToPx(jo.getDouble("percHeight"));
				iWidth = percentWidthToPx(jo.getDouble("percWidth"));
				iTop = percentTopToPx(jo.getDouble("percTop"));
				iLeft = percentLeftToPx(jo.getDouble("percLeft"));
			} else {
				iHeight = jo.getInt("intHeight");
				iWidth = jo.getInt("intWidth");
				iTop = jo.getInt("intTop");
				iLeft = jo.getInt("intLeft");
			}
			fed.setControlSize(iHeight, iWidth);
			fed.setMargins(iTop, iLeft);
			fed.setTextColor(jo.getInt("intFontColor"));
			
			// The stored font size is scaled by the geometric mean of the screen's ratios to 540
			// and 960 and divided by half the density: on 1080 × 1920 px at density 3 both ratios
			// are 2.0, so a stored 24 becomes 2.0 × 24 / 1.5 = 32.
			final DisplayMetrics metrics = displayMetrics;
			final float density  = metrics.density;
			final float heightScale = (float)metrics.widthPixels / 540;
			final float widthScale = (float)metrics.heightPixels / 960;
			final double sqrtScale = Math.sqrt((double)heightScale * widthScale);
			float fFontSize = (float)jo.getDouble("intFontSize");
			
			float scaledSize = (float)(sqrtScale*fFontSize/(density/2.0));
			fed.setTextSize(scaledSize);
			fed.setFontName(jo.getString("strFontName"));
			fed.setAlignment(jo.getInt("alignment"));
			fed.setTextRotation((float)jo.getDouble("rotation"));
			
			// -1 means no effect or shadow, matching textToJson, which leaves the key out for -1.
			if (jo.has("effect")) {
				int iEffecr = jo.getInt("effect");
				if (iEffecr!=-1) {
					fed.applyEffectById(iEffecr);
				}
			}
			if (jo.has("shadow")) {
				int iShadow = jo.getInt("shadow");
				if (iShadow!=-1) {
					fed.applyShadow(iShadow);
				}
			}
			if (jo.has("bold")) {
				fed.setBold(jo.getBoolean("bold"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Writes position and size as fractions of the background, the image source (base64 plus
	 * cliptype for bitmap stickers, otherwise the image id) and z as the given stacking index.
	 * focused, isdark and color are written only when set; a color of 0 is left out, and
	 * applyClipartJson then leaves the view's color as it is.
	 */
	private JSONObject clipartToJson(ClipartView clip, int z, boolean noPercent) {
		final JSONObject jo = new JSONObject();
		try {
			jo.put("percHeight", heightToPercent(clip.getControlHeight()));
			jo.put("percWidth", widthToPercent(clip.getControlWidth()));
			jo.put("percTop", topToPercent(clip.getControlTop()));
			jo.put("percLeft", leftToPercent(clip.getControlLeft()));
			jo.put("transform", clip.getTransformationMatrix());
			jo.put("rotation", clip.getImageRotation());
			if (clip.isBitmapSource()) {
				jo.put("imagebase64", clip.getImageBase64());
				jo.put("cliptype", clip.getClipType());
			} else {
				jo.put("imageid", clip.getImageId());
			}
			jo.put("z", z);
			if (clip.isExpanderShown()) {
				jo.put("focused", true);
			}
			if (clip.isBitmapOriginal()) {
				jo.put("isdark", true);
			}
			if (clip.getColor() != 0) {
				jo.put("color", clip.getColor());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Mirrors applyTextJson: fractions for size and position, effect and shadow only when not -1,
	 * and bold only when true.
	 */
	private JSONObject textToJson(FEditText fed, int z, boolean noPercent) {
		final JSONObject jo = new JSONObject();
		
		try {
			jo.put("percHeight", heightToPercent(fed.getControlHeight()));
			jo.put("percWidth", widthToPercent(fed.getControlWidth()));
			jo.put("percTop", topToPercent(fed.getControlTop()));
			jo.put("percLeft", leftToPercent(fed.getControlLeft()));
			jo.put("intFontColor", fed.getTextColor());
			
			final int iAppliedEffect = fed.getAppliedEffect();
			if (iAppliedEffect!=-1) {
				jo.put("effect", iAppliedEffect);
			} 
			
			final int iShadowType = fed.getShadowType();
			if (iShadowType!=-1) {
				jo.put("shadow", iShadowType);
			}
			
			if (fed.isBold()) {
				jo.put("bold", true);
			}

			final WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();

			double iScaleCoef = 0;
			float currentWidth = 0;
			
			// Portrait uses 540 and any other orientation 960 as the reference width; both divide
			// by the display's current width.
			if (orientationType == Configuration.ORIENTATION_PORTRAIT) {
				iScaleCoef = 540;
				
				currentWidth = display.getWidth();
			} else {
				iScaleCoef = 960;
				currentWidth = display.getWidth();
			}
			
			// On a 1080 px wide portrait display at density 3 this is 540 / 1080 = 0.5, so the
			// stored size is the view's text size × 0.5 × 1.5, three quarters of it; applyTextJson
			// reverses this exactly when the screen's width-to-540 and height-to-960 ratios are
			// equal.
			double fWidthScale = iScaleCoef/currentWidth;
			
			float density = getResources().getDisplayMetrics().density;
			float theSize = fed.getTextSize();
			float fontSizePx = (float)(theSize*fWidthScale*(density/2));
			
			jo.put("intFontSize", fontSizePx);
			jo.put("strFontName", fed.getFontName());
			// Backslashes are doubled, as the texts are read back through unescapeJava.
			jo.put("strMessageText", fed.getText().replace("\\", "\\\\"));
			jo.put("alignment", fed.getAlignment());
			jo.put("rotation", fed.getTextRotation());
			jo.put("z", z);

			if (fed.isExpanderVisible()) {
				jo.put("focused", true);
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jo;
	}

	/**
	 * Unfocuses every text overlay; clearClipartFocus below does the same for stickers, and
	 * callers run both to leave nothing selected.
	 */
	private void clearTextFocus() {
		for (int i=0; i<layoutContainer.getChildCount(); i++) {
			View item = layoutContainer.getChildAt(i);
			if (item instanceof FEditText) {
				FEditText fed = (FEditText)item;
				fed.setFocused(false);
			}
		}
	}
	
	private void clearClipartFocus() {
		for (int i=0; i<layoutContainer.getChildCount(); i++) {
			View item = layoutContainer.getChildAt(i);
			if (item instanceof ClipartView) {
				ClipartView clip = (ClipartView)item;
				clip.setFocused(false);
			}
		}
	}

	/**
	 * Pairs an overlay's JSON with its type and stacking index for sorting; zOrder stays 0 when z
	 * is absent or unreadable.
	 */
	private class CardItem {
		int type; // 0 - clip, 1 - text
		JSONObject json;
		int zOrder = 0;
		public CardItem(JSONObject jo, int t) {
			type = t;
			if (jo.has("z")) {
				try {
					zOrder = jo.getInt("z");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			json = jo;
		}
	} 
	
	/**
	 * Collects texts first and then stickers, sorts them by z and re-adds them in that order, so a
	 * higher z is drawn on top. Collections.sort is stable, so with equal z a text stays below a
	 * sticker; for example text z 2, sticker z 0 and sticker z 1 are added as sticker, sticker,
	 * text.
	 */
	private void reloadCardItems() {
		final List<CardItem> cliparts = new ArrayList<CardItem>();
		if (fancyTextsArray != null) {
			if (fancyTextsArray.length() > 0) {
				for (int i=0; i<fancyTextsArray.length(); i++) {
					try {
						JSONObject jo = fancyTextsArray.getJSONObject(i);
						CardItem it = new CardItem(jo, 1);
						cliparts.add(it);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (clipartsArray != null) {
			if (clipartsArray.length() > 0) {
				for (int i=0; i<clipartsArray.length(); i++) {
					try {
						JSONObject jo = clipartsArray.getJSONObject(i);
						CardItem it = new CardItem(jo, 0);
						cliparts.add(it);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		Collections.sort(cliparts, new Comparator<CardItem>() {
		    public int compare(CardItem c1, CardItem c2) {
		        return c1.zOrder-c2.zOrder;
		    }
		});
		
		// All current overlays are discarded, including any added since the card was loaded.
		layoutContainer.removeAllViews();
		
		for (int i=0; i<cliparts.size(); i++) {
			CardItem  clipItem = cliparts.get(i);
			if (clipItem.type == 0) {
				JSONObject clipJSON = clipItem.json;
				// Empty JSON objects are skipped and create no view.
				if (clipJSON.length()>0) {
					final ClipartView clip = new ClipartView(activity);
					clip.setFocusListener(clipartListener);
					applyClipartJson(clip, clipJSON);
					layoutContainer.addView(clip);
					// A focused key turns editing on and restores that item's focus, making it
					// focusedView; reloadRunnable then locks everything again.
					if (clipJSON.has("focused")) {
						setEditable(true);
						try {
							clip.setFocused(clipJSON.getBoolean("focused"));
							focusedView = clip;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (clipItem.type == 1) {
				JSONObject textJSON = clipItem.json;
				if (textJSON.length()>0) {
					final FEditText fed = new FEditText(activity);
					fed.setFocusListener(fancyTextListener);
					applyTextJson(fed, textJSON);
					layoutContainer.addView(fed);
					if (textJSON.has("focused")) {
						setEditable(true);
						try {
							fed.setFocused(textJSON.getBoolean("focused"));
							focusedView = fed;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		itemsLoaded = true;
	}
	
	/**
	 * Returns the JSON of the text overlay with the highest child index, which is the topmost one,
	 * with that index as z, or an empty object when there is none.
	 */
	private JSONObject findLastTextJson() {
		int cnt = layoutContainer.getChildCount();
		FEditText lastTextView = null;
		int lastTextPos = 0;
		for (int i=0; i<cnt; i++) {
			View theChild = layoutContainer.getChildAt(i);
			if (theChild instanceof FEditText) {
				
				lastTextView = (FEditText)theChild;
				lastTextPos = i;
			}
		}
		if (lastTextView != null) {
			return textToJson(lastTextView, lastTextPos, false);
		} else {
			return new JSONObject();
		}
	}
	
	/**
	 * true slides the menu button back to its place, false moves it up by its own height.
	 */
	private void animateToolbar(boolean b) {
		if (b) {
			menuButton.animate().translationY(0);
		} else {
			int h = menuButton.getHeight();
			menuButton.animate().translationY(-h);
		}
			
	}

	/**
	 * Returns null when the background view yields no drawing cache; otherwise composes the
	 * background with the visible overlays, texts only when withText is true, onto a nine-patch
	 * frame of the requested size.
	 */
	private Bitmap renderCard(final int pxMargin, final int iDestWidth, final int iDestHeight, boolean withText) {
		
		// Destroying the cache first makes the capture reflect the background as it is now.
		backgroundImage.destroyDrawingCache();
		backgroundImage.setDrawingCacheEnabled(true);
		Bitmap canDraw = backgroundImage.getDrawingCache();
		if (canDraw == null) {
			return null;
		}
		// Canvas needs a mutable bitmap, and drawing on a copy leaves the view's own cache
		// untouched.
		Bitmap copy = canDraw.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(copy);
		for (int i=0; i<layoutContainer.getChildCount(); i++) {
			View item = layoutContainer.getChildAt(i);
			
			if (item instanceof ClipartView) {
				ClipartView clip = (ClipartView)item;
				if (clip.getVisibility() == View.VISIBLE) {
					Bitmap bit = clip.getImageBitmap();
					if (bit!=null) {
						// Each overlay bitmap is drawn at the origin with no scaling.
						c.drawBitmap(bit, 0, 0, null);
					}
				}
			} else if (item instanceof FEditText) {
				FEditText fed = (FEditText)item;
				if ((fed.getVisibility() == View.VISIBLE)&&(withText == true)) {
					Bitmap bit = fed.getTextAsBitmap();
					if (bit != null) {
						c.drawBitmap(bit, 0, 0, null);
					}
				}
			}
		}
		
		Bitmap outputBitmap = createNinePatchBitmap(R.drawable.card_base, iDestWidth, iDestHeight);
		Canvas duc = new Canvas(outputBitmap);
		// The composed card is stretched into the frame, inset by pxMargin on each side.
		duc.drawBitmap(copy, 
					   new Rect(0, 0, copy.getWidth(), copy.getHeight()), 
	                   new Rect(pxMargin, pxMargin, iDestWidth - pxMargin, iDestHeight - pxMargin), 
	                   null);

		
		copyrightText.destroyDrawingCache();
		copyrightText.setDrawingCacheEnabled(true);
		Bitmap txtCpy = copyrightText.getDrawingCache();
		if (txtCpy != null) {
			int copyW = scaleWidthToBitmap(txtCpy.getWidth(), copy);
			int copyH = scaleHeightToBitmap(txtCpy.getHeight(), copy);
			Bitmap bcr = Bitmap.createScaledBitmap(txtCpy, copyW, copyH, true);
			duc.drawBitmap(bcr, 30, iDestHeight - copyH - 4, null);
		}

		
		copyrightText.setVisibility(View.GONE);
		
		return outputBitmap;
	}
	
	/**
	 * Renders at full screen size without texts and shrinks to 100 × 158, or 158 × 100 when not
	 * portrait, as JPEG quality 95; a failed render yields an empty array.
	 */
	private byte[] buildPreviewJpeg() {
		int iOutWidth = 100;
		int iOutHeight = 158;

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		final DisplayMetrics metrics = displayMetrics;
		int pxMargin = dpToPx(6);
		int iDestWidth = metrics.widthPixels;
		int iDestHeight = metrics.heightPixels;
		
		Bitmap draw = renderCard(pxMargin, iDestWidth, iDestHeight, false);
		if (draw != null) {
			Bitmap bitmap = null;
			if (orientationType == Configuration.ORIENTATION_PORTRAIT) {
				bitmap = Bitmap.createScaledBitmap(draw, iOutWidth, iOutHeight, true);
			} else {
				bitmap = Bitmap.createScaledBitmap(draw, iOutHeight, iOutWidth, true);
			}
			
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
			}
			
		}
		
		return baos.toByteArray();
	}
	
	private String buildImageFileName(String codeName) {
		// For example a prefix card gives card_ followed by the current time in milliseconds and
		// .jpg.
		return codeName+"_"+Calendar.getInstance().getTimeInMillis()+".jpg";
	}
	
	public String getBackgroundImageId() {
		return backgroundImageId;
	}
	
	/**
	 * Ids are listed in child order, which is the stacking order from bottom to top.
	 */
	public List<String> getClipartImageIds() {
		List<String> ret = new ArrayList<String>();
		for (int i=0; i<layoutContainer.getChildCount(); i++) {
			View item = layoutContainer.getChildAt(i);
			if (item instanceof ClipartView) {
				ret.add(((ClipartView) item).getImageId());
			}
		}
		return ret;
	}
	
	public boolean isEditing() {
		return editingEnabled;
	}
	
	@Override
	public void setUserVisibleHint (boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		hasFocusedItem = isVisibleToUser;
	}
	
	public CardRecord toCardData() {
		CardRecord cRec = new CardRecord();
		JSONObject jo = new JSONObject();
		// buildCardJson fills jo in place and returns the message of the first text overlay, or an
		// empty string when there is none.
		String lastMessage = buildCardJson(jo, false);
		
		cRec.title = cardId;
		cRec.message = lastMessage;
		cRec.thumbnail = buildPreviewJpeg();
		cRec.data = jo.toString();
		return cRec;
	}
	
	/**
	 * Each overlay's z is its index among all children, texts and stickers together, so
	 * reloadCardItems reproduces the same stacking. lastText is assigned only while the text array
	 * is still empty, so it ends as the lowest text in the stack. With both background fields
	 * null, org.json's put with a null value leaves no background key.
	 */
	public String buildCardJson(JSONObject jo, boolean isForSave) {
		JSONArray joCliparts = new JSONArray();
		JSONArray joFancyTexts = new JSONArray();
		FEditText lastText = null;
		for (int i=0; i<layoutContainer.getChildCount(); i++) {
			View item = layoutContainer.getChildAt(i);
			if (item instanceof ClipartView) {
				joCliparts.put(clipartToJson((ClipartView)item, i, isForSave));
			} else if (item instanceof FEditText) {
				FEditText curNdef = (FEditText)item;
				if (joFancyTexts.length() == 0) {
					lastText = curNdef;
				}
				joFancyTexts.put(textToJson(curNdef, i, isForSave));
			}
		}
		try {
			if (backgroundImageId == null) {
				jo.put("bckimagebase64", backgroundBase64);
			} else {
				jo.put("bckimageid",backgroundImageId);
			}
			jo.put("Orientation", orientationType);
			jo.put("Cliparts", joCliparts);
			jo.put("FancyTexts", joFancyTexts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (lastText == null) {
			return "";
		} else {
			return lastText.getText();
		}
		 
	}
	
	/**
	 * Background keys are handled in the order bckimageid, bckimagefile, bckimagebase64, so when
	 * several are present the later ones replace the image shown. The overlay arrays are only
	 * stored here, and views are built 100 ms later by reloadRunnable.
	 */
	public void loadCardInfo(JSONObject joCardInfo) {
		Log.v("CardViewerFragment", "joCardInfo "+joCardInfo.toString());

		try {
			if (joCardInfo.has("bckimageid")) {
				backgroundImageId = joCardInfo.getString("bckimageid");
				progressBar.setVisibility(View.VISIBLE);
				// Thumbnail and full-size image are loaded into the same view; only the second
				// request hides the progress bar.
				String strUrl = thumbUrlTemplate.replace("${imgid}", backgroundImageId);
				imageLoader.displayImage(strUrl, backgroundImage);
				strUrl = backgroundUrlTemplate.replace("${imgid}", backgroundImageId);
				imageLoader.displayImage(strUrl, backgroundImage, spinnerHideListener);
			}
			if (joCardInfo.has("bckimagefile")) {
				// A local file background is re-encoded as JPEG quality 90 in base64 so that
				// buildCardJson can embed it in the card JSON.
				Bitmap myBitmap = BitmapFactory.decodeFile(joCardInfo.getString("bckimagefile"));
				if (myBitmap!=null) {
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bs); 
					backgroundBase64 = Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);
					backgroundImage.setImageBitmap(myBitmap);
					backgroundImageId = null;
				}
			}
			if (joCardInfo.has("bckimagebase64")) {
				backgroundBase64 = joCardInfo.getString("bckimagebase64");
				if (backgroundBase64 != null) {
					byte imageBuffer[] = Base64.decode(backgroundBase64, Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
					backgroundImage.setImageBitmap(decodedByte);
					backgroundImageId = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing key leaves the arrays from any earlier load in place.
		if (joCardInfo.has("Cliparts")) {
			try {
				clipartsArray = joCardInfo.getJSONArray("Cliparts");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (joCardInfo.has("FancyTexts")) {
			try {
				fancyTextsArray = joCardInfo.getJSONArray("FancyTexts");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		handler.postDelayed(reloadRunnable, 100);
	}
	
	/**
	 * Output is the screen size minus 10 dp on each axis, reduced by another 65 dp along the long
	 * axis when it exceeds 728 dp: at density 2 on 1080 × 1920 px portrait that is 1060 × 1900,
	 * and since 1900 > 1456 the height becomes 1770. Returns the JPEG's absolute path, or null
	 * when rendering fails or the file cannot be opened.
	 */
	public String exportCardToFile(boolean withText, String fileNameStart) {
		
		int iDestWidth = displayMetrics.widthPixels - dpToPx(10);
		int iDestHeight = displayMetrics.heightPixels - dpToPx(10);
		if ((orientationType == Configuration.ORIENTATION_PORTRAIT) && (iDestHeight>dpToPx(728))) {
			iDestHeight = iDestHeight - dpToPx(65);
		}
		if ((orientationType == Configuration.ORIENTATION_LANDSCAPE) && (iDestWidth>dpToPx(728))) {
			iDestWidth = iDestWidth - dpToPx(65);
		}
		Bitmap bitmap = renderCard(dpToPx(6), iDestWidth, iDestHeight, withText);
		if (bitmap == null) {
			return null;
		}
		String fileName = buildImageFileName(fileNameStart);
		File externalCacheDir = getActivity().getApplicationContext().getExternalCacheDir();
		// Files go into a .temp folder inside the app's external cache directory, created on
		// demand.
		File imageCacheDir = new File(externalCacheDir, "/.temp");
		imageCacheDir.mkdirs();
		
		File fileImg = new File(imageCacheDir+"/"+fileName);
		OutputStream imageFileOS = null;
		try {
			imageFileOS = new FileOutputStream(fileImg);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, imageFileOS);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		try {
			if (imageFileOS != null) {
				imageFileOS.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileImg.getAbsolutePath(); 
	
	}
	
	public void setCopyrightVisible(boolean b) {
		if (b) {
			copyrightText.setVisibility(View.VISIBLE);
		} else {
			copyrightText.setVisibility(View.GONE);
		}
	}
	
	public void setBackgroundFromFile(String fileUrl) {
		File file = new File(fileUrl);
		if(file.exists()) {
			String mFilePath = file.getAbsolutePath();
			// Portrait passes 960 and then 540 to loadScaledBitmap, any other orientation 540 and
			// then 960; the decoded image is kept both on screen and as base64 JPEG quality 90,
			// and a missing file changes nothing.
			float fHeight = 960;
			float fWidth = 540;
			if (orientationType != Configuration.ORIENTATION_PORTRAIT) {
				fHeight = 540;
				fWidth = 960;
			}
			
			Bitmap myBitmap = BitmapUtils.loadScaledBitmap(mFilePath, (int)fHeight, (int)fWidth);
			if (myBitmap != null) {
				backgroundBase64 = BitmapUtils.encodeToBase64(myBitmap, Bitmap.CompressFormat.JPEG, 90);
				backgroundImage.setImageBitmap(myBitmap);
				backgroundImageId = null;
			}
			
		}
	}
	
	/**
	 * Stores the full-size template and id for bckImageLoadListener, then requests the thumbnail
	 * through the loader's thumbnail template.
	 */
	public void setBackgroundImage(String bkUrlTemplate, Drawable imgDrawable, String strImageId) {
		this.backgroundUrlTemplate = bkUrlTemplate;
		this.backgroundImageId = strImageId;
		progressBar.setVisibility(View.VISIBLE);
		String url = thumbUrlTemplate.replace("${imgid}", backgroundImageId);
		imageLoader.displayImage(url, backgroundImage, bckImageLoadListener);
	}
	
	/**
	 * Shows and raises the sticker only when the file exists and the view reports that it took the
	 * image.
	 */
	public void setClipartFromFile(ClipartView clip, String fileUrl, int clipType) {
		File file = new File(fileUrl);
		if(file.exists()) {
			String mFilePath = file.getAbsolutePath();
			if (clip.setImageFromFile(mFilePath, clipType)) {
				clip.setVisibility(View.VISIBLE);
				clip.bringToFront();
			}
		}
	}
	
	/**
	 * Remembers the template id and drawable so that stickers later restored by applyClipartJson
	 * from an imageid use the same ones.
	 */
	public void setClipartImage(ClipartView clip, String strTemplateId, Drawable mDrawable, String strImageId) {
		this.templateId = strTemplateId;
		this.backgroundDrawable = mDrawable;
		clip.setImageFromUrl(strTemplateId, strImageId, mDrawable);
		clip.setVisibility(View.VISIBLE);
		clip.bringToFront();
	}
	
	/**
	 * Does nothing unless focusedView is a sticker; setFocusedClipartImage follows the same rule.
	 */
	public void addClipartToFocused(String fileUrl, int clipType) {
		if (focusedView instanceof ClipartView) {
			ClipartView clipartView = (ClipartView)focusedView;
			setClipartFromFile(clipartView, fileUrl, clipType);
		}
	}
	
	public void setFocusedClipartImage(String strTemplateId, Drawable mDrawable, String strImageId) {
		if (focusedView instanceof ClipartView) {
			ClipartView clipartView = (ClipartView)focusedView;
			setClipartImage(clipartView, strTemplateId, mDrawable, strImageId);
		}
	}

	public void setFocusedText(String strMessage, int alignment) {
		if (focusedView != null) {
			if (focusedView instanceof FEditText) {
				FEditText fedv = (FEditText)focusedView;
				// Alignment sets the position only when the text is still empty, so a text that
				// already has content keeps where it is.
				if (fedv.getText().isEmpty()) {
					fedv.setPosition(alignment);
				}
				fedv.setText(strMessage);
				focusedView.setVisibility(View.VISIBLE);
				focusedView.bringToFront();
			}
		}
	}
	
	/**
	 * Passes the back key to the focused overlay and returns whether it handled it; it also clears
	 * the shared card JSON cache, so the onReady lookup finds nothing afterwards.
	 */
	public boolean consumeFocusState() {

		boolean b = false;
		hasFocusedItem = false;
		if (focusedView instanceof FEditText) {
			FEditText txt = (FEditText)focusedView;
			b = txt.handleBack();
		} else if (focusedView instanceof ClipartView) {
			ClipartView clip = (ClipartView)focusedView;
			b = clip.handleBackPressed();
		}
		TheApp.jsonCache.clear();
		return b;
	}
	
	// Helper methods
    private Bitmap createNinePatchBitmap(int id, int width, int height) {
        // Decodes the nine-patch resource and draws it stretched to width × height into a new
        // ARGB_8888 bitmap that renderCard then draws on.
        Resources resources = getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);

        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatchDrawable patchy =
                new NinePatchDrawable(resources, bitmap, chunk, new Rect(), null);
        patchy.setBounds(0, 0, width, height);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        patchy.draw(canvas);
        return output;
    }
}
