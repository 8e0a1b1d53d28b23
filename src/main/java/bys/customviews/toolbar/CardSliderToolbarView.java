/*
 * Card viewer toolbar that inflates its layout, passes taps on the arrows and the share, save,
 * schedule and edit buttons to a CardToolbarListener, and slides its tool container in and out.
 * The constructor saves the container's starting translationY; showToolbar animates back to that
 * value, and hiding animates the container 60 dp lower. The navigation container changes through
 * setNavigationVisible only after setNavigationEnabled(true), because that method returns early
 * otherwise. showToolbar with autoHide posts hideRunnable on the view's Handler, and that runnable
 * slides the container down over 3 seconds. setToolbarListener must be called before any tap,
 * since every click handler calls the listener without checking it.
 */
package bys.customviews.toolbar;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import mbc.tools.finance.greetingcardsgallery.R;

public class CardSliderToolbarView extends RelativeLayout {

    /**
     * Resting translationY captured at construction; showToolbar animates back to this value.
     */
    private float toolContainerY;
    private LinearLayout navigationContainer;

    // A helper method for the hiding or appearing of tool layout
    private int dpToPx(float dp) {
        // Example: at density 2.0, 60 dp gives 120 px.
        return Math.round(dp * density);
    }

    /**
     * Display density taken from the resources and used by dpToPx.
     */
    private final float density;
    private RelativeLayout shareButton = null;
    private RelativeLayout saveButton = null;
    private RelativeLayout scheduleButton = null;
    private RelativeLayout editButton = null;
    private LinearLayout toolContainer = null;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private CardToolbarListener toolbarListener;
    /**
     * Gate checked by setNavigationVisible; it stays false until setNavigationEnabled(true) is
     * called.
     */
    private boolean navigationEnabled;

    public CardSliderToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(infService);
        layoutInflater.inflate(R.layout.card_slider_toolbar_layout, this);
        density = context.getResources().getDisplayMetrics().density;

        toolContainer = findViewById(R.id.layoutToolContainer);
        navigationContainer = findViewById(R.id.layoutNavigationToolContainer);

        shareButton = findViewById(R.id.layoutToolbuttonShare);
        saveButton = findViewById(R.id.layoutToolbuttonSave);
        scheduleButton = findViewById(R.id.layoutToolbuttonSchedule);
        editButton = findViewById(R.id.layoutToolbuttonEdit);

        leftArrow = findViewById(R.id.imgToolLeftArrow);
        rightArrow = findViewById(R.id.imgToolRightArrow);

        // navigationEnabled is still false at this point, so this call leaves the container with
        // the visibility the layout gives it.
        setNavigationVisible(false);
        navigationEnabled = false;

        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarListener.onPrevious();
            }
        });

        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarListener.onNext();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarListener.onShare();
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarListener.onEdit();
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarListener.onSave();
            }
        });
        scheduleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarListener.onReminder();
            }
        });

        // Slow 3000 ms slide-down used by auto-hide; hideToolbar uses its own 300 ms slide.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                toolContainer.animate().translationY(dpToPx(60)).setDuration(3000);
                setNavigationVisible(false);
            }
        };
        // Read after inflation, so it holds the layout's initial translation.
        toolContainerY = toolContainer.getTranslationY();
    }

    /**
     * Only stores the flag; it takes effect at the next show or hide call.
     */
    public  void setNavigationEnabled(boolean enabled){
        navigationEnabled = enabled;
    }


    Runnable hideRunnable = null;
    Handler handler = new Handler();

    /**
     * Unlike setNavigationVisible, this hides the navigation container even when navigation is
     * disabled.
     */
    public void hideToolbar(){
        toolContainer.animate().translationY(dpToPx(60)).setDuration(300);
        setNavigationVisible(false);
        navigationContainer.setVisibility(GONE);
    }

    /**
     * True only once the hide animation has reached the 60 dp offset; while the container is
     * sliding it returns false.
     */
    public boolean isToolbarHidden(){
        return toolContainer.getTranslationY() == dpToPx(60);
    }

    public void setLeftArrowVisible(boolean visible) {
        if (visible) {
            leftArrow.setVisibility(VISIBLE);
        } else {
            leftArrow.setVisibility(GONE);
        }
    }
    public void setNavigationVisible(boolean visible) {
        if(!navigationEnabled)
            return;

        if (visible) {
            navigationContainer.setVisibility(VISIBLE);
        } else {
            navigationContainer.setVisibility(GONE);
        }
    }
    public void setRightArrowVisible(boolean visible) {
        if (visible) {
            rightArrow.setVisibility(VISIBLE);
        } else {
            rightArrow.setVisibility(GONE);
        }
    }

    public void showToolbar(final boolean autoHide) {
        toolContainer.setVisibility(View.VISIBLE);
        setNavigationVisible(true);
        if(navigationEnabled)
        navigationContainer.setVisibility(VISIBLE);
        toolContainer.animate().translationY(toolContainerY).setDuration(300);
        if (autoHide) {
            // Hide again after 2.5 seconds
            handler.removeCallbacks(hideRunnable);
            // Removing the callback first restarts the delay, so after repeated shows the toolbar
            // stays up 2500 ms past the last one.
            handler.postAtTime(hideRunnable, SystemClock.uptimeMillis() + 2500);
        }
    }

    public void setToolbarListener(final CardToolbarListener toolListener) {
        this.toolbarListener = toolListener;
    }
}
