/*
 * Editor toolbar that inflates its layout and passes taps to a ToolbarListener. The clip-art,
 * background and done buttons call the listener directly. The message button opens a popup menu
 * whose items become onInsertSection calls with 0 for header, 1 for body and 2 for footer.
 * setToolbarListener must be called before the user taps, because every handler calls the listener
 * without a null check. The popup is the androidx PopupMenu, so its item listener implements the
 * androidx interface.
 */
package bys.customviews.toolbar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;

import app.common.util.ui.MenuHelper;

import mbc.tools.finance.greetingcardsgallery.R;

public class EditorToolbarView extends RelativeLayout {

    private RelativeLayout clipartButton = null;
    private RelativeLayout backgroundButton = null;
    private RelativeLayout doneButton = null;
    private RelativeLayout messageButton;
    private LinearLayout toolContainer = null;
    Runnable hideRunnable = null;
    Handler handler = new Handler();
    private ToolbarListener toolbarListener;
    /**
     * Context used to build the message popup menu when the button is tapped.
     */
    private final Context context;

    public EditorToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(infService);
        layoutInflater.inflate(R.layout.editor_toolbar_view_layout, this);

        toolContainer = findViewById(R.id.layoutToolContainer);

        clipartButton = findViewById(R.id.layoutToolbuttonClipart);
        backgroundButton = findViewById(R.id.layoutToolbuttonBackground);
        messageButton = findViewById(R.id.layoutToolbuttonMessage);
        doneButton = findViewById(R.id.layoutToolbuttonDone);

        clipartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarListener.onClipartClick();
            }
        });
        backgroundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarListener.onBackgroundClick();
            }
        });
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarListener.onDoneClick();
            }
        });
        messageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap and anchored to the message button; MenuHelper
                // is applied before the items are inflated.
                final PopupMenu popupMenu = new PopupMenu(context, messageButton);

                Menu menu = popupMenu.getMenu();

                MenuHelper.showMenuIcons(popupMenu);

                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.context_menu_editor_toolbar_text, menu);

                popupMenu.setOnMenuItemClickListener(menuItemClickListener);
                popupMenu.show();
            }
        });
    }

    // Sections: 0 = header, 1 = body, 2 = footer
    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            switch (itemId) {
                case R.id.mnuInsertBody:
                    toolbarListener.onInsertSection(1);
                    break;
                case R.id.mnuInsertFooter:
                    toolbarListener.onInsertSection(2);
                    break;
                case R.id.mnuInsertHeader:
                    toolbarListener.onInsertSection(0);
                    break;
            }
            return true;
        }
    };


    public void setToolbarListener(final ToolbarListener toolListener) {
        this.toolbarListener = toolListener;
    }
}
