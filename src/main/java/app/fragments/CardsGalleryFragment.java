/*
 * Shows a grid of card thumbnails for one theme and orientation taken from the fragment arguments,
 * and lets admin or submitter users act on a card through a context menu. onCreateView sizes the
 * grid columns from the screen width, builds the adapter and starts a CardLoader, whose callback
 * fills the adapter from the "data" and "ids" parts of the loaded JSON. A tap opens the slider
 * viewer with the adapter's ids and puts the card data in the shared TheApp.appConfig. filterCards
 * and the menu handlers use the adapter built in onCreateView, so they depend on that method
 * having run. Deleting a card removes it through the card data source and then sends a reload
 * request through the app's request queue.
 */
package app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bys.activities.CardViewerSliderActivity;
import bys.activities.HtmlInfoActivity;
import cardgallery.app.TheApp;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import app.grid.CardGridAdapter;
import app.common.ui.dialogs.AlertDialogs;
import app.cards.CardDataManager;
import app.cards.CardLoadListener;
import app.cards.CardLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mbc.tools.finance.greetingcardsgallery.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsGalleryFragment extends Fragment {

    /**
     * Application context of the host activity, set in onCreateView and null if the fragment has
     * no activity then; used for intents, the loader and the data manager.
     */
    private Context context;
    private androidx.fragment.app.FragmentActivity hostActivity;
    private CardDataManager settings;

    /**
     * Both stay empty unless the arguments carry "theme_id" and "theme_title".
     */
    private String themeId = "";
    private String themeTitle = "";
    CardLoader cardsLoader;
    /**
     * Replaced on every loader callback and null until the first one; a tap hands it to
     * TheApp.appConfig.
     */
    JSONObject cardsData = null;
    /**
     * Read from "orientation_type"; 1 is portrait and 2 is landscape, and each value picks the
     * column width and card aspect ratio.
     */
    private int orientationType = 1;
    private String cardsKey;

    GridView gridView = null;
    CardGridAdapter cardsAdapter = null;
    /**
     * Ids from the last loaded JSON, or an empty array when it has no "ids" key.
     */
    JSONArray cardIds = null;
    /**
     * Set true when a card is tapped; nothing in this class sets it back to false.
     */
    private boolean cardViewerOpened = false;
    /**
     * "l" when orientationType is 2, otherwise "p"; set in onCreateView and used in the upload
     * URL.
     */
    private String orientation = null;
    /**
     * Builds a GET URL from the data manager's asset name with category, orientation and
     * reload=true appended. The response body is ignored and both outcomes are only logged, so a
     * failed reload does not reach the user.
     */
    private void clearCardsCache (final String themeId, String orientation) {
        String strReloadRequest = CardDataManager.getInstance(context).getAssetName(8)+"category=" + themeId +
                "&orientation="+orientation+"&reload=true";
        Log.v("CardsGalleryActivity", "strUrl " + strReloadRequest);
        // request method 0 is GET
        JsonObjectRequest strReq = new JsonObjectRequest(0,
                strReloadRequest, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.v("CardsGalleryActivity", "Clear Cache Successfully");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.v("CardsGalleryActivity", "Clear Cache failed");
            }
        });
        TheApp.getInstance().addToRequestQueue(strReq);

    }
    public boolean isCardViewerOpened() {
        return cardViewerOpened;
    }
    /**
     * Returns the count reported by the adapter and redraws the grid. cardsAdapter is null before
     * onCreateView and for orientation types other than 1 or 2.
     */
    public int filterCards(String searchText) {
        int count = cardsAdapter.applyFilter(searchText);
        cardsAdapter.notifyDataSetChanged();
        return count;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is only built for views registered in onCreateView, which happens only for
        // admin and submitter levels.
        MenuInflater inflater = hostActivity.getMenuInflater();
        inflater.inflate(R.menu.context_menu_cards_gallery, menu);
    }
    /**
     * Compared with the admin level from the data store. The initial -1 matches neither, so
     * registerForContextMenu and unregisterForContextMenu are skipped until onCreateView reads the
     * real level.
     */
    private int ADMIN = 1;
    private int SUBMITTER = 2;
    private int adminLevel = -1;
    /**
     * The user-visible-hint check makes a fragment that is not shown return false, so it does not
     * act on the selection. Every case only opens a confirmation dialog and acts in its OK
     * listener; the method always returns the superclass result, even for handled items.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(!getUserVisibleHint()) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the adapter, so the card id matches the thumbnail the menu was
        // opened on.
        final String cardId = cardsAdapter.getIdAt(info.position);

        switch (item.getItemId()) {
            case R.id.mnuAddOrUpdateCardToFreeandro:
                DialogInterface.OnClickListener addOK = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent htmlViewerIntent = new Intent(context, HtmlInfoActivity.class);
                        // This uses the orientation field set in onCreateView, where 2 gives
                        // "l" and anything else gives "p".
                        htmlViewerIntent.putExtra("web_url", getString(R.string.CloudFunctionsUrl) + "uploadCard/?category=" +
                                themeId + "&orientation=" + orientation
                                + "&cardid=" + cardId);
                        htmlViewerIntent.putExtra("web_title", "Adding Card");
                        startActivity(htmlViewerIntent);
                    }
                };
                AlertDialogs.showConfirmDialog(getActivity(), getString(R.string.AddConfirmation), addOK);
                break;
            case R.id.mnuDeleteCardFromFreeandro:
                DialogInterface.OnClickListener deleteFromServerOK = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent htmlViewerIntent = new Intent(context, HtmlInfoActivity.class);
                        // Deletion from this server goes through an HTML page opened in
                        // HtmlInfoActivity rather than through a direct request.
                        htmlViewerIntent.putExtra("web_url",
                            getString(R.string.MotherServerUrl) + "delete_card.php?cardid=" + cardId);
                        htmlViewerIntent.putExtra("web_title", "Deleting Card");
                        startActivity(htmlViewerIntent);
                    }
                };
                AlertDialogs.showConfirmDialog(getActivity(), getString(R.string.DeleteConfirmation), deleteFromServerOK);
                break;
            case R.id.mnuDeleteCard:
                DialogInterface.OnClickListener deleteOK = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String orientn;
                        // Here, any orientationType other than 1 gives "l". This differs from
                        // onCreateView's mapping only for values other than 1 and 2.
                        if(orientationType == 1) orientn = "p";
                        else orientn = "l";

                        // Only a success listener is passed, so the cache is cleared and the toast
                        // shown only after the removal succeeds; a failure gives no feedback here.
                        TheApp.getCardDataSource().removeCard(themeId, orientn, cardId, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // File deleted successfully
                                clearCardsCache(themeId, orientn);
                                Toast.makeText(getActivity(), getString(R.string.DeleteSuccessful), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                AlertDialogs.showConfirmDialog(getActivity(), getString(R.string.DeleteConfirmation), deleteOK);
                break;
        }
        return super.onContextItemSelected(item);
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentHost = inflater.inflate(R.layout.gallery_fragment_layout, container, false);

        hostActivity = getActivity();
        // The application context is kept rather than the activity so that later uses do not hold
        // the activity.
        context = hostActivity != null ? hostActivity.getApplicationContext() : null;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        gridView  = (GridView)contentHost.findViewById(R.id.gridviewCardThumbnails);
        // Read once here and reused by onDestroyView.
        adminLevel = TheApp.getDataStore().getAdminLevel();
        int displayWidth = dm.widthPixels;
        int numCols=0, cardWidth,cardHeight;

        Bundle args = getArguments();
        if(args!=null) {
            orientationType = args.getInt("orientation_type");
            themeId = args.getString("theme_id");
            themeTitle = args.getString("theme_title");
        }

        // registerForContextMenu is called for the same levels that onDestroyView checks before
        // calling unregisterForContextMenu, so the two stay paired.
        if(adminLevel == ADMIN ||  adminLevel == SUBMITTER) {
            registerForContextMenu(gridView);
        }
        // Example: width 1080 px at density 3 gives 1080 / 300 = 3 columns, cards 360 px wide and
        // 768 * 360 / 500 = 552 px tall. For an orientationType other than 1 or 2, neither branch
        // runs, the adapter stays null and the column count stays 0.
        if(orientationType == 1) {
            // Portrait
            numCols = (int) (displayWidth / (100 * density));
            cardWidth = displayWidth / numCols;
            cardHeight = 768 * cardWidth / 500;
            cardsAdapter = new CardGridAdapter(context, cardWidth, cardHeight, orientationType);
        }
        else if(orientationType == 2) {
            // Landscape
            numCols = (int) (displayWidth / (158 * density));
            // Example: width 1080 px at density 3 gives 1080 / 474 = 2 columns, cards 540 px wide
            // and 500 * 540 / 768 = 351 px tall.
            cardWidth = displayWidth / numCols;
            cardHeight = 500 * cardWidth / 768;
            cardsAdapter = new CardGridAdapter(context, cardWidth, cardHeight, orientationType);
        }
        gridView.setNumColumns(numCols);
        gridView.setAdapter(cardsAdapter);

        cardsLoader = new CardLoader(context);
        // The listener is set before parseAndNotify and fetchCards are called below, so it is in
        // place for their notifications.
        cardsLoader.setListener(new CardLoadListener() {
            @Override
            public void onCardsLoaded() {
                JSONObject jsonObject = cardsLoader.getCardJson();
                try {
                    // Missing keys give empty containers, so the adapter always gets non-null
                    // data.
                    if(jsonObject.has("data"))cardsData = jsonObject.getJSONObject("data");
                    else cardsData = new JSONObject();
                    if(jsonObject.has("ids"))cardIds = jsonObject.getJSONArray("ids");
                    else cardIds = new JSONArray();

                    cardsAdapter.parseCards(cardsData);
                    // populate the data
                    CardDataManager configReader = CardDataManager.getInstance(context);
                    // The theme and orientation given to the adapter come from the data manager's
                    // asset names, not from this fragment's themeId and orientation fields; the
                    // local orientation shadows the field.
                    String themeId_ = configReader.getAssetName(5);
                    String orientation = configReader.getAssetName(2);
                    cardsAdapter.setData(cardIds, themeId_, orientation);
                    cardsAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        settings = CardDataManager.getInstance(context);
        cardsKey = settings.getAssetName(8);
        orientation = null;
        if(orientationType == 2)orientation = "l";
        else orientation = "p";
        Log.v("onCardsInfoListReceived","mstrOrientation " + orientation + " mstrThemeId " +
                themeId + ": " + cardsKey);

        // Both calls use the same orientation string and theme id; parseAndNotify runs before
        // fetchCards.
        cardsLoader.parseAndNotify(orientation, themeId);
        cardsLoader.fetchCards(cardsKey, orientation, themeId);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent cardsViewIntt = new Intent(hostActivity, CardViewerSliderActivity.class);
                cardsViewIntt.putExtra("opened_from", 4);
                cardsViewIntt.putExtra("card_theme_id", themeId);
                cardsViewIntt.putExtra("card_orientation", orientationType);
                cardsViewIntt.putExtra("theme_title", themeTitle);
                cardsViewIntt.putExtra("cards_ids", cardsAdapter.getIdsJson());
                // The card data travels through the static TheApp.appConfig, and the intent only
                // carries true under "cards_data".
                TheApp.appConfig = cardsData;
                cardsViewIntt.putExtra("cards_data", true);
                cardsViewIntt.putExtra("card_index", i);
                cardViewerOpened = true;
                startActivity(cardsViewIntt);
            }
        });
        return contentHost;
    }

    @Override
    public void onDestroyView() {
        // Uses the adminLevel read in onCreateView, so the unregister matches the earlier
        // register.
        if(adminLevel == ADMIN || adminLevel == SUBMITTER ) {
            unregisterForContextMenu(gridView);
        }
        super.onDestroyView();
    }
}
