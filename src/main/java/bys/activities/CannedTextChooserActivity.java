/*
 * Lets the user pick a canned text from three tabs, salutations, main messages and closings, and
 * returns it with its tab type. Salutations and closings come from fixed arrays. Main messages for
 * the theme are loaded into allTexts through MessagesProvider: first from local storage, then
 * again once CardDataManager reports ready. displayedTexts is the list the grid adapter reads; the
 * tab buttons, the starting ExtraTextType and the search listener each replace it and then notify
 * the adapter. Searches matching fewer than three texts are counted in history, which
 * KeywordsUploader stores when the activity is destroyed.
 */
package bys.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import cardgallery.app.PrefsHelper;
import cardgallery.app.TheApp;

import app.common.ui.dialogs.AlertDialogs;
import app.common.util.text.SearchHighlighter;
import app.cards.CardDataManager;
import app.cards.KeywordsUploader;
import app.cards.MessagesListener;
import app.cards.MessagesProvider;
import app.cards.OnCardsReadyListener;

import mbc.tools.finance.greetingcardsgallery.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CannedTextChooserActivity extends AppCompatActivity {

    PrefsHelper appSettings;

    private GridView gridView = null;
    private MessageAdapter adapter = null;
    /**
     * The list the grid shows and that item clicks index into. It may be the same object as
     * allTexts or a new array built for a tab or a search, and it must match what the adapter last
     * drew so a click returns the text the user saw.
     */
    private JSONArray displayedTexts = new JSONArray();
    /**
     * Main messages for themeId. It becomes null when the provider returns none for the theme,
     * which getCount and the search listener both handle.
     */
    private JSONArray allTexts = new JSONArray();

    // TODO: Put these strings in strings.xml
    private String []closings = {
            "All the best",
            "Best Wishes",
            "Best Regards",
            "Cheers!",
            "Rgds",
            "Regards",
            "Best Regards",
            "Warm Regards",
            "Warmest Regards",

            "Thx",
            "Thanks",
            "Thanks!",
            "Thank you!",
            "Many thanks",

            "Love",
            "Lots of love",
            "Hugs",


            "Yours",
            "Yours Truly",
            "Very Truly Yours",
            "Sincerely",
            "Sincerely Yours",
    };

    /**
     * Shown on tab type 0 and returned as picked, with no localisation.
     */
    private String[] salutations = {
            "Dear", "Hi", "Hey", "Hello", "To", "To my dearest","Hi there","Hi everyone"
    };


    /**
     * Created only when the starting tab is main messages; its listener fills allTexts and hides
     * the progress bar.
     */
    private MessagesProvider localStore = null;
    CardDataManager remoteLoader;
    private LinearLayout downloadProgress;
    /**
     * Empty unless card_theme_id is given. It selects the messages to load and labels the stored
     * search keywords.
     */
    String themeId = "";
    SearchView searchView = null;
    String searchQuery = "";
    /**
     * Collects search keyword counts for the life of the activity; onDestroy hands it to
     * KeywordsUploader.
     */
    private JSONObject history = new JSONObject();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.canned_text_chooser_layout);
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.mainToolBar);
        setSupportActionBar(mainToolbar);
        gridView = (GridView) findViewById(R.id.gridTextList);
        downloadProgress = (LinearLayout) findViewById(R.id.layoutDownloadProgress);
        final Button mainMessagesButton = (Button) findViewById(R.id.btnMainMessages);
        final Button headerButton = (Button) findViewById(R.id.btnHeader);
        final Button footerButton = (Button) findViewById(R.id.btnFooter);

        mainMessagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab type is set before the list changes, so later clicks and searches use
                // this tab. The main tab shows allTexts as is, which is empty while loading or
                // when null.
                textType = 1;
                headerButton.setTextColor(Color.WHITE);
                footerButton.setTextColor(Color.WHITE);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // getColor with a theme argument exists only from API 23, so on older versions
                    // every tab button stays white.
                    mainMessagesButton.setTextColor(getResources().getColor(R.color.colorAccent, null));
                }
                displayedTexts = allTexts;
                adapter.notifyDataSetChanged();
            }
        });

        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textType = 0;
                mainMessagesButton.setTextColor(Color.WHITE);
                footerButton.setTextColor(Color.WHITE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    headerButton.setTextColor(getResources().getColor(R.color.colorAccent, null));
                }
                // A fresh array is built from the fixed list, so search results on this tab never
                // change the fixed arrays.
                displayedTexts = new JSONArray();
                for(int i=0; i<salutations.length; i++){
                    displayedTexts.put(salutations[i]);
                }
                adapter.notifyDataSetChanged();

            }
        });

        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textType = 2;
                mainMessagesButton.setTextColor(Color.WHITE);
                headerButton.setTextColor(Color.WHITE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    footerButton.setTextColor(getResources().getColor(R.color.colorAccent, null));
                }
                displayedTexts = new JSONArray();
                for(int i=0; i<closings.length; i++){
                    displayedTexts.put(closings[i]);
                }
                adapter.notifyDataSetChanged();

            }
        });
        adapter = new MessageAdapter(this);
        appSettings =  new PrefsHelper(getApplicationContext());

        final Intent intent = getIntent();
        // Only 2 forces landscape here; any other value leaves orientation unchanged.
        if(intent.hasExtra("card_orientation_type")){
            final int orientation = intent.getIntExtra("card_orientation_type",1);
            switch (orientation){
                case 2:
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

            }
        }
        if(intent.hasExtra("card_theme_id")) {
            themeId = intent.getStringExtra("card_theme_id");
        }


        try{
            gridView.setAdapter(adapter);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Returns the clicked text and the current tab type. If the read fails, the activity still
        // finishes, with no result set.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent resultIntent = new Intent();
                try {
                    resultIntent.putExtra("message_string", displayedTexts.getString(i));
                    resultIntent.putExtra("ExtraTextType", textType);
                    setResult(Activity.RESULT_OK, resultIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        // ExtraTextType picks the starting tab: 2 is closings, 0 is salutations, and anything else
        // is main messages. Only main messages load from storage or the network.
        int type = 1;
        if(intent.hasExtra("ExtraTextType")){
            type = intent.getIntExtra("ExtraTextType", 1);
        }
        textType = type;
        if(type == 2){
            displayedTexts = new JSONArray();
            for(int i=0; i<closings.length; i++){
                displayedTexts.put(closings[i]);
            }
            downloadProgress.setVisibility(View.GONE);
            // searchView is assigned only in onCreateOptionsMenu, so it can still be null here and
            // the check keeps this from failing.
            if(searchView != null){
                searchView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
        else if(type == 0){
            displayedTexts = new JSONArray();
            for(int i=0; i<salutations.length; i++){
                displayedTexts.put(salutations[i]);
            }
            downloadProgress.setVisibility(View.GONE);
            if(searchView != null){
                searchView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
        else{
            localStore = new MessagesProvider(getApplicationContext());
            localStore.setListener(new MessagesListener() {
                @Override
                public void onSuccess() {
                    // The search box is hidden for fewer than 10 messages: 7 texts hide it and 12
                    // show it. A null array hides both the progress bar and the search box and
                    // leaves the grid unchanged.
                    allTexts = localStore.getMessageArray(themeId);
                    if(allTexts != null) {
                        displayedTexts = allTexts;
                        downloadProgress.setVisibility(View.GONE);
                        if(searchView != null) {
                            if (allTexts.length() < 10) {
                                searchView.setVisibility(View.GONE);
                            } else {
                                searchView.setVisibility(View.VISIBLE);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        downloadProgress.setVisibility(View.GONE);
                        if(searchView != null){
                            searchView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError() {
                    // The error dialog appears only when nothing is listed yet, so a failed
                    // refresh after local messages have loaded passes silently.
                    if(allTexts == null || allTexts.length() == 0) {
                        downloadProgress.setVisibility(View.GONE);
                        AlertDialogs.showMessageDialog(CannedTextChooserActivity.this, getString(R.string.Error), getString(R.string.NoMessageFound), 0, null);
                    }
                }
            });
            // Local messages load first. When the card data is ready, onReady loads messages from
            // the name returned for asset 10, and shows progress only if nothing is listed yet.
            localStore.loadLocalMessages(themeId);
            remoteLoader = CardDataManager.getInstance(getApplicationContext());
            remoteLoader.setListener(new OnCardsReadyListener() {
                @Override
                public void onReady() {
                    String messageFile = remoteLoader.getAssetName(10);
                    if(allTexts == null || allTexts.length() == 0) {
                        downloadProgress.setVisibility(View.VISIBLE);
                    }
                    localStore.loadMessages(messageFile);
                }
            });
            remoteLoader.load();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Admin level 1 gets the admin menu. Both menus must contain action_search, because it is
        // read without a check.
        if(TheApp.getDataStore().getAdminLevel() != 1) {
            inflater.inflate(R.menu.actions_menu_choosetext, menu);
        } else {
            inflater.inflate(R.menu.actions_menu_choosetext_admin, menu);
        }
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
         searchView = (SearchView) searchItem.getActionView();
        // IME_FLAG_NO_EXTRACT_UI keeps the full-screen extract editor from covering the list in
        // landscape.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    // 0 = salutations, 1 = main messages, 2 = closings
    int textType = 1;
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView carry out its default submit action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Lowercased once here; matching and row highlighting in the adapter both use this
            // value.
            searchQuery = query.toLowerCase();
            // Filtering starts at two characters and searches the shown tab's texts. A single
            // character or an empty query shows that whole list again.
            JSONArray tabTexts = textType == 1 ? allTexts : new JSONArray(Arrays.asList(textType == 0 ? salutations : closings));
            if (searchQuery.length() > 1) {
                displayedTexts = new JSONArray();
                // Before main messages load, or when none exist, tabTexts is null and the grid is
                // emptied.
                if (tabTexts == null) {
                    adapter.notifyDataSetChanged();
                    return false;
                }
                for (int i = 0; i < tabTexts.length(); i++) {
                    try {
                       if(SearchHighlighter.matches(tabTexts.getString(i), searchQuery)){
                           displayedTexts.put(tabTexts.getString(i));
                       }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Fewer than three matches counts the query: a query with 2 matches is counted,
                // one with 3 is not. Each keystroke past one character is checked, so successive
                // prefixes can each be counted.
                if (displayedTexts.length() < 3) {
                    KeywordsUploader.countKeyword(history, searchQuery);
                }

            }
            else{
                displayedTexts = tabTexts;
            }
            adapter.notifyDataSetChanged();
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        // Keywords are stored on destroy under the msg label and the theme id, so they are kept
        // however the activity ends.
        KeywordsUploader ku = new KeywordsUploader(getApplicationContext());
        ku.storeKeywords("msg",themeId, history);
        super.onDestroy();
    }

    private class MessageAdapter extends BaseAdapter {

        private Context context;

        public MessageAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list, which happens when allTexts is null, gives an empty grid.
            return displayedTexts == null ? 0 : displayedTexts.length();
        }

        @Override
        public Object getItem(int i) {
            // Placeholder values; the click handler reads displayedTexts by position instead of
            // using these.
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            // A new row view is built on every call, and the passed-in view is never reused.
            MessageItemView itemView = new MessageItemView(context, null);

            try {
                // Every kind of line break becomes a space, so each text reads as one run. The
                // \n\r pair is replaced first so it becomes one space, not two.
                String messageContent = displayedTexts.getString(i).replace("\n\r"," ").replace("\n"," ").replace("\r"," ");
                SearchHighlighter.highlight(itemView.textView, messageContent, searchQuery);
                // Odd rows get a black tint at alpha 25 of 255, striping the list.
                if (i%2 == 1){
                    itemView.textView.setBackgroundColor(Color.argb(25,0,0,0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    /**
     * Inflates canned_text_list_item into itself and keeps its txtMessage view for the adapter to
     * fill.
     */
    private class MessageItemView extends LinearLayout {


        private TextView textView = null;

        public MessageItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            final LayoutInflater inflater		=	(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.canned_text_list_item, this);
            textView = (TextView) findViewById(R.id.txtMessage);
        }
    }
}
