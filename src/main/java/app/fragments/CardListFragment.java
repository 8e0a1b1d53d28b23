/*
 * Shows the cards of one folder, saved (folderType 1) or scheduled (folderType 2), as a grid of
 * rows, and acts on them through a popup menu on each row. refreshCards reloads the id list from
 * the shared CardDataSource, applies the search text and sets visibleCount. CardListAdapter then
 * reads visibleCount, cardIds and filteredPositions to fill each CardRowView, and every grid
 * position goes through toCardIndex before it indexes cardIds. A row's menu button stores its
 * position in selectedPosition, and contextMenuListener reads it when an item is chosen.
 * onCreateView must run before setFolder, and setFolder before refreshCards or setSearchText,
 * because refreshCards notifies the adapter that setFolder creates.
 */
package app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bys.activities.CardViewerSliderActivity;
import cardgallery.app.TheApp;

import app.callback.DoneCallback;

import app.cards.CardDataManager;
import app.cards.DisplayUtils;
import app.cards.OnCardsReadyListener;
import app.cards.ThemeLoader;
import app.cards.ThemesListener;

import app.dorlaren.CardDataSource;
import app.dorlaren.CardRecord;
import app.common.util.text.SearchHighlighter;
import app.common.util.time.DateFormatter;
import app.common.ui.dialogs.AlertDialogs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListFragment extends Fragment {
	private Activity hostActivity;
	private Context appContext;
    /**
     * Null until the first setFolder call, which creates a new adapter each time; refreshCards
     * calls notifyDataSetChanged on it, so it must exist first.
     */
    CardListAdapter cardAdapter;
	GridView gridView;
    private CardDataSource cardStore = null;
    // 1 = saved cards, 2 = scheduled cards, 3 = not set yet
    private int folderType = 3;
    /**
     * Passed to listCardIds with the folder's table, so it narrows which card ids are loaded.
     */
    private String folderCategory;
	private int columnWidth;
    /**
     * Row count reported by the adapter: the number of matches while searching, otherwise the size
     * of cardIds.
     */
    int visibleCount = 0;
    /**
     * Card ids in display order for the current folder; a grid position indexes this list only
     * after toCardIndex.
     */
    List<Long> cardIds = new ArrayList<Long>();
    /**
     * An empty string means no filtering; any other text makes refreshCards build
     * filteredPositions and makes the rows highlight matches.
     */
    String searchText = "";
    /**
     * These flags are set outside this fragment; onResume reloads and clears the landscape flag
     * for folder 2 and the portrait flag for folder 1.
     */
    public static boolean landscapeReloadNeeded;
	public static boolean portraitReloadNeeded;
    /**
     * Indexes into cardIds of the cards that match searchText, kept in list order; used only while
     * searchText is non-empty.
     */
    private ArrayList<Integer> filteredPositions = new ArrayList<>();
    /**
     * Grid position of the row whose popup menu was opened last; menu actions convert it with
     * toCardIndex when they run.
     */
    private int selectedPosition;

    /**
     * Maps a grid position to an index in cardIds. Example: with searchText "rose" and
     * filteredPositions [0, 3, 7], position 1 maps to index 3; with an empty search, position 1
     * stays 1.
     */
    private int toCardIndex(int position){
        int cardIndex = position;
        // While searching, positions refer to the filtered list
        if (searchText.length() > 0) {
            cardIndex = filteredPositions.get(position);
        }
        return cardIndex;
    }

    /**
     * Handles the row popup menu. Each action finds its card from selectedPosition at the moment
     * it runs, and actions that change stored cards call refreshCards afterwards so the grid shows
     * the change.
     */
    private PopupMenu.OnMenuItemClickListener contextMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            switch (itemId) {
                case R.id.mnuMsgListContextMenu_Open: {
                    // opened_from is 1 or 2 to match the folder; for any other folderType the
                    // extra is left out.
                    Intent intent = new Intent(hostActivity, CardViewerSliderActivity.class);
                    int cardIndex = toCardIndex(selectedPosition);
                    // If the id lookup or the activity launch fails, the error is caught and the
                    // click still counts as handled.
                    try {
                        long cardId = cardIds.get(cardIndex);
                        intent.putExtra("card_id", cardId);

                        if (folderType == 1) {
                            intent.putExtra("opened_from", 1);
                        } else if (folderType == 2) {
                            intent.putExtra("opened_from", 2);
                        }

                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                case R.id.mnuMsgListContextMenu_Clone: {
                    int cardIndex = toCardIndex(selectedPosition);
                    long cardId = cardIds.get(cardIndex);
                    cardStore.syncCard(cardId);
                    // Reloads the grid so it shows the store as it stands after syncCard.
                    refreshCards();
                    return true;
                }
                case R.id.mnuMsgListContextMenu_Delete:
                    // The index is found inside the confirm callback, so it uses selectedPosition
                    // at the time the user confirms. Saved and scheduled cards are deleted from
                    // their own stores; any other folder type deletes nothing but still refreshes.
                    AlertDialogs.showConfirmDialog(hostActivity, hostActivity.getString(R.string.DeleteConfirmation),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    int cardIndex = toCardIndex(selectedPosition);
                                    long cardId = cardIds.get(cardIndex);
                                    if (folderType == 1) {
                                        cardStore.deleteSavedCard(cardId);
                                    } else if (folderType == 2) {
                                        cardStore.deleteScheduledCard(cardId);
                                    }
                                    refreshCards();
                                }
                            });
                    return true;
                case R.id.mnuMoveTo: {

                    final Activity activity = getActivity();
                    LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.dialog_moveto_theme, null);


                    final Spinner spinner = (Spinner) view.findViewById(R.id.spnThemes);

                    // Both lists are filled in pairs by the theme callback, so a spinner position
                    // indexes the matching category.
                    final List<String> titles = new ArrayList<>();
                    final List<String> categories = new ArrayList<>();

                    final ThemeLoader themeLoader = new ThemeLoader(appContext);
                    // Runs once themeLoader.refresh has finished; a JSON error ends the loop and
                    // keeps the entries added up to that point.
                    themeLoader.setListener(new ThemesListener() {
                        @Override
                        public void onThemesLoaded() {
                            JSONArray _themeArray = themeLoader.getThemes();
                            try {
                                for (int i = 0; i < _themeArray.length(); i++) {
                                    JSONObject jo = _themeArray.getJSONObject(i);
                                    titles.add(jo.getString("title"));
                                    categories.add(jo.getString("category"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                    appContext, android.R.layout.simple_spinner_item, titles);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(dataAdapter);
                        }
                    });

                    // Loading Card Groups
                    final CardDataManager cardDataManager = CardDataManager.getInstance(appContext);
                    // Loading runs as a chain: load fires onReady, which refreshes the theme
                    // loader from asset name 11, which in turn fires onThemesLoaded to fill the
                    // spinner.
                    cardDataManager.setListener(new OnCardsReadyListener() {
                        @Override
                        public void onReady() {
                            String strGroupsUrl = cardDataManager.getAssetName(11);
                            themeLoader.refresh(strGroupsUrl);
                        }
                    });
                    cardDataManager.load();


                    // The dialog opens at once, before the themes arrive; the Move button reads
                    // whatever the spinner holds when it is pressed.
                    AlertDialogs.showViewDialog(activity,
                            "Move To", view, "Move", "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    int position = spinner.getSelectedItemPosition();
                                    // Before the themes have loaded nothing is selected, and
                                    // nothing is moved.
                                    if (position < 0) return;
                                    // categories was filled in step with the spinner titles, so
                                    // this position gives the chosen theme's category.
                                    String category = categories.get(position);
                                    int cardIndex = toCardIndex(selectedPosition);
                                    long cardId = cardIds.get(cardIndex);
                                    CardRecord card;
                                    if (folderType == 1) {
                                        card = cardStore.getCard(cardId);
                                    }
                                    else {
                                        card = cardStore.getCard(cardId);
                                    }
                                    card.category = category;
                                    // Folder 1 gives 1, folder 2 gives 2 and any other folder type
                                    // gives 0; the value goes to updateCard along with the changed
                                    // record.
                                    int destOrientation = folderType != 1 ? (folderType == 2 ? 2 : 0) : 1;
                                    cardStore.updateCard(cardId, destOrientation, card);
                                    refreshCards();
                                }
                            });
                    return true;
                }
                case R.id.mnuMsgListContextMenu_Rotate: {
                    int cardIndex = toCardIndex(selectedPosition);
                    long cardId = cardIds.get(cardIndex);
                    cardStore.toggleOrientation(cardId);
                    refreshCards();
                    return true;
                }

                case R.id.mnuMsgListContextMenu_Submit: {
                    int cardIndex = toCardIndex(selectedPosition);
                    long cardId = cardIds.get(cardIndex);
                    CardRecord cardRecord = null;
                    if (folderType == 1) {
                        cardRecord = cardStore.getCard(cardId);
                    } else {
                        cardRecord = cardStore.getCard(cardId);
                    }

                    // Final copy so that the anonymous success listener can capture it.
                    final CardRecord cardRecord1 = cardRecord;
                    // Uploads the card and, on success, clears the server cache for its category
                    // and orientation through clearCacheFor. The toast is shown only while the
                    // fragment is still attached, because the upload can finish after it has been
                    // detached.
                    cardStore.submitNewCard(cardRecord, new OnSuccessListener<UploadTask.TaskSnapshot>() {
						@Override
						public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
							clearCacheFor(cardRecord1);
							if (isAdded())
								Toast.makeText(getActivity(), getString(R.string.CardAddedToFB), Toast.LENGTH_SHORT).show();
							Log.e("CardListFragment", "Submission successful");
						}
					});

                    return true;
                }

                // Unknown items are reported as handled and nothing else happens.
                default:
                    return true;
            }
        }
    };

	/**
	 * Builds a reload URL from the card's stored JSON and sends it as a GET through the app's
	 * Volley queue; the response is only logged. Example: category "birthday" with Orientation 2
	 * gives the base followed by "category=birthday&orientation=l&reload=true". If the data is not
	 * JSON or has no Orientation, a JSONException is thrown and no request is sent.
	 */
	private void clearCacheFor(CardRecord _card){
		try {
			JSONObject joCard = new JSONObject(_card.data);
			Log.v("CardListFragment", "joCard " + joCard.toString());
			final int orientation = joCard.getInt("Orientation");
			final String category = _card.category;
			// Only 1 counts as portrait ("p"); every other value gives "l".
			final String orientationName = (orientation == 1)?"p":"l";
			final CardDataManager cardDataManager = CardDataManager.getInstance(appContext);
			String urlString = cardDataManager.getAssetName(8);
			StringBuilder sb = new StringBuilder();
			sb.append(urlString);
			sb.append("category");
			sb.append("=");
			sb.append(category);
			sb.append("&");
			sb.append("orientation");
			sb.append("=");
			sb.append(orientationName);
			sb.append("&");
			sb.append("reload");
			sb.append("=");
			sb.append("true");
			String strUrl = sb.toString();
			TheApp.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, strUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.v("CardListFragment", "Clear Cache Successfully");
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.v("CardListFragment", "Clear Cache failed");
				}
			}));

			Log.v("CardListFragment", "strUrl " + strUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the ids from the store, then sets visibleCount and, while searching,
	 * filteredPositions, and last notifies the adapter so the rows bind again.
	 */
	public void refreshCards() {
        // Table 1 for saved cards, 2 for scheduled cards and 0 for any other folder type.
        int cardTable = 0;
        if (folderType == 1) {
            cardTable = 1;
        } else if (folderType == 2) {
            cardTable = 2;
        }

        cardIds = cardStore.listCardIds(cardTable, folderCategory);

        // A card matches if its title or its message matches; the else branch keeps a card that
        // matches both from being added twice.
        if (searchText.length() > 0) {
			filteredPositions = new ArrayList<>();
			for (int i = 0; i < cardIds.size(); i++) {
				long cardId = cardIds.get(i);
				CardRecord card = cardStore.getCard(cardId);
				String subject = card.title;
				// A null title or message is replaced by a single space, so matches always gets a
				// string.
				if (subject == null) {
					subject = " ";
				} else {
					subject = subject.replace("/", " ").
							replace("-", " ").
							replace(".", " ").
							replace("\n", " ").
							replace("\r", " ");
				}

				String message = card.message;
				if (message == null) {
					message = " ";
				} else {
					message = message.replace("/", " ").
							replace("-", " ").
							replace(".", " ").
							replace("\n", " ").
							replace("\r", " ");
				}

				boolean found =  SearchHighlighter.matches(subject, searchText);
				if (found) {
					filteredPositions.add(i);
				} else {
					found =  SearchHighlighter.matches(message, searchText);
					if (found) {
						filteredPositions.add(i);
					}
				}
			}
			visibleCount = filteredPositions.size();
		} else {
			// With no search, a null id list counts as empty.
			if(cardIds != null) {
				visibleCount = cardIds.size();
			} else {
				visibleCount = 0;
			}
        }


        // The adapter reads visibleCount and cardIds again when it redraws, so both must be set
        // before this call.
        cardAdapter.notifyDataSetChanged();
	}

	/**
	 * Switches the fragment to a folder: it makes a new adapter, loads at once from what the store
	 * already holds, and refreshes again when the store's check for that folder calls back. Any
	 * folder id other than 1 uses the scheduled check.
	 */
	public void setFolder(final int _folderId, final String _category) {
        this.folderType = _folderId;
        this.folderCategory = _category;

        cardAdapter = new CardListAdapter(appContext);

        refreshCards();

        if(folderType == 1){
            cardStore.ifHasSavedCards(new DoneCallback(){
                @Override
                public void onDone() {
                    refreshCards();
                }
            });
        } else {
            cardStore.ifHasScheduledCards(new DoneCallback(){
                @Override
                public void onDone() {
                    refreshCards();
                }
            });
        }
        // Attaches the new adapter; the refresh above has already set its count.
        gridView.setAdapter(cardAdapter);
	}

    /**
     * An empty phrase turns filtering off when the cards are refreshed.
     */
    public void setSearchText(final String _searchPhrase) {
        searchText = _searchPhrase;
        refreshCards();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.card_list_layout, container, false);

		// The listeners and adapter created later read both of these, so they are set before
		// anything else.
		hostActivity = getActivity();
		appContext = hostActivity.getApplicationContext();

	    try {
            cardStore = TheApp.getCardDataSource();

	        gridView = (GridView) v.findViewById(R.id.gridMessageListInFolder);

	    	columnWidth = DisplayUtils.getColumnWidth(appContext);
	        
	        // Tapping a row opens the card viewer in the same way as the menu's Open action,
	        // including the caught failure.
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			Intent intent = new Intent(hostActivity, CardViewerSliderActivity.class);
                    int cardIndex = toCardIndex(position);
                    try {
                        long cardId = cardIds.get(cardIndex);
                        intent.putExtra("card_id", cardId);

                        if (folderType == 1) {
                            intent.putExtra("opened_from", 1);
                        } else if (folderType == 2) {
                            intent.putExtra("opened_from", 2);
                        }
                        startActivity(intent);
                    }  catch (Exception e) {
                    }
	    		}
	    	});
	    	
	    }  catch (Exception e) {
	         e.printStackTrace();
	    }
	    
		// cardAdapter is still null here until setFolder has run; if this call fails, the failure
		// is logged and the view is returned anyway.
		try {
            gridView.setAdapter(cardAdapter);
        }
        catch (Exception e){
             Log.v("CardListActivity: ", "Setting CardListRowAdapter Failed!!! " + gridView);
       }

		return v;
	}

    @Override
    public void onResume() {
        // folderType starts at 3, so nothing reloads until setFolder has chosen a folder.
        if (folderType == 2 && landscapeReloadNeeded) {
            landscapeReloadNeeded = false;
            refreshCards();
        }
        if (folderType == 1 && portraitReloadNeeded) {
            portraitReloadNeeded = false;
            refreshCards();
        }
        super.onResume();
    }

    /**
     * Grid adapter backed by the fragment's fields rather than data of its own; getItem and
     * getItemId return fixed values, and each row finds its card through toCardIndex.
     */
    public class CardListAdapter extends BaseAdapter {
		private Context con;
		public CardListAdapter (Context c){
			this.con = c;
		}
		@Override
		public int getCount() {
			return visibleCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
            CardRowView row;
            // Only CardRowView instances are reused; any other view gets a new row.
            if (convertView != null && convertView instanceof CardRowView) {
                row = (CardRowView)convertView;
            } else {
                row = new CardRowView(con, null);
            }

            int cardIndex = toCardIndex(position);
            // Stores the grid position, not the card index, so the row's menu button can record
            // which row was tapped.
            row.position = position;
            final long cardId = cardIds.get(cardIndex);
            CardRecord card = cardStore.getCard(cardId);
            // A card without data is returned without its text or images filled in.
            if(card.data == null){
                return row;
            }

            String subject = card.title;
            String body = card.message;
            byte[]  thumbnail = card.thumbnail;
            long  scheduledAt = card.schedule;

            // Message text
            if(body != null && ! body.isEmpty()) {
                // The two-character "\n\r" pair is replaced first, so it becomes one space and not
                // two.
                body = body.replace("\n\r", " ");
                body = body.replace("\n", " ");
                body = body.replace("\r", " ");
                SearchHighlighter.highlight(row.messageText, body, searchText);
            }
            if(folderType == 2) {
                // Sender title
                SearchHighlighter.highlight(row.senderText, subject, searchText);
                // reminderType 1 shows the repeating clock icon; any other value shows the plain
                // clock.
                if(card.reminderType == 1)
                    row.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.classic_clock_repeat_16_16, 0);
                else
                    row.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.classic_clock_16_16, 0);
            } else {
                SearchHighlighter.highlight(row.senderText, subject, searchText);
            }
            row.dateText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

            try{
                // Thumbnail

                Bitmap bitmapFromRecord = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);

                Bitmap bitmap = Bitmap.createScaledBitmap(bitmapFromRecord, bitmapFromRecord.getWidth(), bitmapFromRecord.getHeight(), false);
                // Images taller than wide go in the portrait view; square and wider images go in
                // the landscape view, and the other view is hidden.
                if(bitmap.getHeight() > bitmap.getWidth()){
                    row.portraitThumbnail.setImageBitmap(bitmap);
                    row.landscapeThumbnail.setVisibility(View.GONE);
                    row.portraitThumbnail.setVisibility(View.VISIBLE);
                } else {
                    row.landscapeThumbnail.setImageBitmap(bitmap);
                    row.portraitThumbnail.setVisibility(View.GONE);
                    row.landscapeThumbnail.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

			// Only scheduled cards show the date and title lines; the date is built from the
			// schedule time in milliseconds.
			if(folderType == 2) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(scheduledAt);
                String dateStr = DateFormatter.formatDateTime(c);
                row.dateText.setVisibility(View.VISIBLE);
				row.senderText.setVisibility(View.VISIBLE);
                row.dateText.setText(dateStr);
			} else {
                row.dateText.setVisibility(View.GONE);
                row.senderText.setVisibility(View.GONE);
			}

			return row;
		}
	}

	/**
	 * One grid row, inflated from card_row_layout into itself; its menu button opens the context
	 * menu for the card at its stored position.
	 */
	public class CardRowView extends LinearLayout {

        TextView messageText;
        TextView senderText;
        TextView dateText;
        ImageView popupButton;
        ImageView portraitThumbnail;
        ImageView landscapeThumbnail;
        int position;

        public CardRowView(Context context, AttributeSet attrs) {
            super(context, attrs);
            String infService = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(infService);
            layoutInflater.inflate(R.layout.card_row_layout, this);

            messageText = (TextView) findViewById(R.id.MessageTextView);

            senderText = (TextView) findViewById(R.id.SenderTextView);
            dateText = (TextView) findViewById(R.id.DateTextView);
            popupButton = findViewById(R.id.btnPopupMenu);
            portraitThumbnail = findViewById(R.id.CardRowLayout_PortriatThumbnail);
            landscapeThumbnail = findViewById(R.id.CardRowLayout_LandscapeThumbnail);

            popupButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the grid position; contextMenuListener converts it to a card index
                    // when an item is chosen.
                    selectedPosition = position;
                    PopupMenu popupMenu = new PopupMenu(hostActivity, popupButton);

                    int pref = TheApp.getDataStore().getAdminLevel();

                    MenuInflater menuInflater = popupMenu.getMenuInflater();
                    Menu menu = popupMenu.getMenu();
                    // Submitter modes 1 and 2 get the menu with the submit entry
                    if(pref != 1 && pref != 2) {
                        menuInflater.inflate(R.menu.context_menu_card_list, menu);
                    } else {
                        menuInflater.inflate(R.menu.context_menu_card_list_submitter, menu);
                    }
                    // Every row shares this one listener, which depends on the selectedPosition
                    // set above.
                    popupMenu.setOnMenuItemClickListener(contextMenuListener);
                    popupMenu.show();

                }
            });
        }
    }
}
